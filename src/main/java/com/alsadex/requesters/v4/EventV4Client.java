package com.alsadex.requesters.v4;

import com.alsadex.models.ExternalEvent;
import com.alsadex.models.PushNotification;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.UnsupportedEncodingException;
import java.util.List;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

/**
 * The v4 API of one event. JSON given as text is sent as it is (the converter would send a String
 * as a quoted JSON string).
 */
public class EventV4Client {
	private final V4Service service;

	private EventV4Client(V4Service service) {
		this.service = service;
	}

	/** service must have been built for eventId: its interceptor sends the id and the token. */
	public static EventV4Client create(V4Service service, long eventId) {
		return new EventV4Client(service);
	}

	/** The event's whole content, for its first download. */
	public Response getEvent() {
		return service.getEvent();
	}

	public Response isUpdated(int dataVersion, boolean force) {
		return service.isUpdated(dataVersion, force);
	}

	public Response getUpdate(int version) {
		return service.getUpdate(version);
	}

	public ExternalEvent getEventByCode(String code) {
		return service.getEventByCode(code);
	}

	public List<PushNotification> getNotifications() {
		return service.getNotifications();
	}

	public void sendStats(String json) {
		service.sendStats(asJson(json));
	}

	public Response sendMyVisit(String json, boolean fullUpdate, String email) {
		return service.sendMyVisit(asJson(json), fullUpdate, email);
	}

	public void uploadPhotoboothPicture(String moduleId, TypedFile file, String layer, long timestampPhotoTaken) {
		service.uploadPhotoboothPicture(moduleId, file, layer, timestampPhotoTaken);
	}

	/** {"likeCount":n,"checkInCount":n,"comments":[{"author","text","date"}]} of one entity. */
	public JsonNode getSocial(String moduleId, String entityId) {
		return service.getSocial(moduleId, entityId);
	}

	public void uploadNoteFile(String fileId, String type, Long timestamp, TypedFile file) {
		service.uploadNoteFile(fileId, type, timestamp, file);
	}

	public Response getNoteFile(String blobName) {
		return service.getNoteFile(blobName);
	}

	private static TypedOutput asJson(String json) {
		try {
			return new TypedByteArray("application/json; charset=UTF-8", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
