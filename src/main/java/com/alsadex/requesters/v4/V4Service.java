package com.alsadex.requesters.v4;

import com.alsadex.models.ExternalEvent;
import com.alsadex.models.PushNotification;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

/**
 * The v4 event API. eventId, access_token and the device parameters are added by
 * ApiParamsInterceptor.
 */
public interface V4Service {

	@GET("/v4/event")
	Response getEvent();

	@GET("/v4/isupdated")
	Response isUpdated(@Query("dataVersion") int dataVersion, @Query("force") boolean force);

	@GET("/v4/update")
	Response getUpdate(@Query("version") int version);

	@GET("/v4/events/code/{code}")
	ExternalEvent getEventByCode(@Path("code") String code);

	@GET("/v4/notifications")
	List<PushNotification> getNotifications();

	@POST("/v4/stats")
	Response sendStats(@Body TypedOutput json);

	/** A null email is left out of the query. */
	@POST("/v4/myvisit")
	Response sendMyVisit(@Body TypedOutput json, @Query("fullUpdate") boolean fullUpdate, @Query("email") String email);

	@GET("/v4/social/{moduleId}/{entityId}")
	JsonNode getSocial(@Path("moduleId") String moduleId, @Path("entityId") String entityId);

	/** The file of a media note of my visit; the server keeps it under fileId. */
	@Multipart
	@POST("/v4/myvisit/files")
	Response uploadNoteFile(@Part("fileId") String fileId, @Part("type") String type, @Part("timestamp") Long timestamp,
			@Part("file") TypedFile file);

	@GET("/v4/myvisit/files/{blobName}")
	Response getNoteFile(@Path("blobName") String blobName);

	@Multipart
	@POST("/v4/photobooth/{moduleId}")
	Response uploadPhotoboothPicture(@Path("moduleId") String moduleId, @Part("file") TypedFile file,
			@Part("layer") String layer, @Part("timestamp") long timestamp);
}
