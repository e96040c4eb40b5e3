/*
 * Builds Retrofit services against the application endpoint, each with the shared Jackson mapper,
 * JacksonConverter and JacksonErrorHandler. The event v4 client gets a TimeoutOkClient carrying
 * the access-token interceptor and an ApiParamsInterceptor for its event, and is wrapped in an
 * EventV4Client bound to that id. Each call builds a new adapter and HTTP client.
 */
package com.alsadex.requesters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.alsadex.Application;
import com.alsadex.auth.AuthentService;
import com.alsadex.utils.JsonMapperProvider;
import com.alsadex.requesters.v4.EventV4Client;
import com.alsadex.requesters.v4.V4Service;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ServiceFactory {
	public static final RequestInterceptor apiKeyInterceptor = new ApiKeyInterceptor();
	private static final RequestInterceptor legacyInterceptor = new LegacyInterceptor();


	public static EventV4Client createEventV4Service(long eventId) {

		ObjectMapper mapper = JsonMapperProvider.getMapper();

		return EventV4Client.create(new RestAdapter.Builder()
				.setEndpoint(Application.getEndpoint())
				.setClient(new TimeoutOkClient())
				.setConverter(new JacksonConverter(mapper))
				.setRequestInterceptor(new ApiParamsInterceptor(eventId))
				.setErrorHandler(new JacksonErrorHandler())
				.build().create(V4Service.class), eventId);
	}

	public static AuthentService createAuthService() {

		ObjectMapper mapper = JsonMapperProvider.getMapper();

		return new RestAdapter.Builder()
				.setEndpoint(Application.getEndpoint())
				.setClient(new TimeoutOkClient(false))
				.setConverter(new JacksonConverter(mapper))
				.setRequestInterceptor(new ApiParamsInterceptor(0L))
				.setErrorHandler(new JacksonErrorHandler())
				.build().create(AuthentService.class);
	}

}
