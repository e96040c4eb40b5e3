/*
 * Converts Retrofit bodies with a Jackson ObjectMapper. When reading, an HttpResponseBody target
 * receives the raw stream and length without parsing, a String target gets the whole body as text,
 * and any other type is deserialized into the Jackson JavaType built from the reflected Type, so
 * generic targets such as List<Foo> keep their element type. When writing, the object is
 * serialized to UTF-8 JSON bytes.
 */
package com.alsadex.requesters;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.alsadex.utils.StreamUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class JacksonConverter implements Converter {
	private final ObjectMapper mapper;

	public JacksonConverter(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		Object to = null;
		try {
			// This is an exact class comparison, so any other type, even a related one, goes
			// through the Jackson path.
			if (type == HttpResponseBody.class) {
				HttpResponseBody httpResponseBody = new HttpResponseBody();
				to = httpResponseBody;
				httpResponseBody.setContentLength(body.length());
				// The stream is handed over unread, and the caller consumes and closes it.
				httpResponseBody.setStream(body.in());
			} else {
				JavaType javaType = TypeFactory.defaultInstance().constructType(type);
				// String is final, so this is true only for String targets.
				if (String.class.isAssignableFrom(javaType.getRawClass())) {
					to = StreamUtils.readString(body.in());

				} else {
					to = mapper.readValue(body.in(), javaType);

				}
			}
			

		} catch (JsonParseException e) {
			// All read failures, whether malformed JSON, a type mismatch or I/O, surface as
			// ConversionException.
			throw new ConversionException(e);
		} catch (JsonMappingException e) {
			throw new ConversionException(e);
		} catch (IOException e) {
			throw new ConversionException(e);
		}

		return to;
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			String bodyString = mapper.writeValueAsString(object);
			byte[] bytes;
			bytes = bodyString.getBytes("UTF-8");
			return new TypedByteArray("application/json; charset=UTF-8", bytes);
		} catch (JsonProcessingException e) {
			// A serialization or encoding failure is treated as impossible and thrown as
			// AssertionError, an Error that catch (Exception) blocks do not catch.
			throw new AssertionError(e);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
