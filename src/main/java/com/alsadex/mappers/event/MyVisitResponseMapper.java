package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MvLnsDao;
import com.alsadex.entities.NoteEntity;
import com.alsadex.common.upload.BlobKeys;
import com.alsadex.common.upload.UploadTasksManager;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.TimeUtils;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.MvLns;
import com.alsadex.models.MvLnsAnnotationNote;
import com.alsadex.models.MvLnsAudioNote;
import com.alsadex.models.MvLnsPhotoNote;
import com.alsadex.models.MvLnsVideoNote;
import com.alsadex.models.MvLnsWrittenNote;

import timber.log.Timber;

import java.io.IOException;

public class MyVisitResponseMapper extends BaseMapper {
	
	public MyVisitResponseMapper(long totalSize, DaoSession daoSession, long eventId) {
		super(totalSize, daoSession, eventId, true);
	}

	@Override
	public Object parse(JsonParser jsonParser) throws MappingException {
		return parseLastUpdate(jsonParser);
	}

	public Long parseLastUpdate(JsonParser jsonParser) throws MappingException {
		try {
			JsonNode root = jsonParser.readValueAsTree();
			return processRoot(root);
		} catch (IOException e) {
			Timber.e(e, "Cannot read myvisit stream into a JsonNode");
		}
		
		return null;
	}

	public Long processRoot(JsonNode root) throws MappingException {
		if (root == null) {
			throw new MappingException("Root node is null");
		}
			
		// Root contains lastUpdate and a collection of MvLns
		if (!root.hasNonNull("lastUpdate")) {
			throw new MappingException(String.format("lastUpdate key not in %s, aborting...", root.toString()));
		}
		
		long lastUpdate = root.get("lastUpdate").longValue();
		
		if (root.hasNonNull("lns")) {
			JsonNode lns = root.get("lns");
			for (JsonNode visitResponseNode : CollectionUtils.<JsonNode>toIterable(lns.elements())) {
				processVisit(visitResponseNode);
			}
		}
		
		// finally, notify Application of the new last update date
		Application.getInstance().setMyVisitLastUpdate(eventId, lastUpdate);
		
		return Long.valueOf(lastUpdate);
	}

	/**
	 * Processes the {@link JsonNode} describing an {@link MvLns}
	 */
	private void processVisit(JsonNode visitResponseNode) throws MappingException {
		// each Visit response node must have at least a place entity ID
		if (!visitResponseNode.hasNonNull("id")) {
			throw new MappingException("No lns entity ID in MyVisit Response, aborting");
		}
		String placeEntityId = visitResponseNode.get("id").textValue();
		// check for existing visit in Database that is related to this place
		// if there's none, create it
		MvLns visitInDatabase = daoSession.getMvLnsDao().queryBuilder()
				.where(MvLnsDao.Properties.EntId.eq(placeEntityId)).unique();
		
		boolean hasChanged = false;
		if (visitInDatabase == null) {
			visitInDatabase = new MvLns();
			visitInDatabase.__setDaoSession(daoSession);
			visitInDatabase.setEntId(placeEntityId);
			daoSession.getMvLnsDao().insert(visitInDatabase);
		}
		
		// check for 'checked' and 'bookmarked' fields
		// if timestamps are > to the one in db, process them
		if (visitResponseNode.hasNonNull("checked")) {
			JsonNode checkedNode = visitResponseNode.get("checked");
			if (checkedNode.hasNonNull("val") && checkedNode.hasNonNull("timestamp")) {
				long checkedTimestamp = checkedNode.get("timestamp").longValue();
				if (checkedTimestamp > TimeUtils.toLong(visitInDatabase.getTimestampChecked())) {
					visitInDatabase.setChecked(checkedNode.get("val").booleanValue());
					visitInDatabase.setTimestampChecked(checkedTimestamp);
					hasChanged = true;
				}
			}
			
		}
		
		if (visitResponseNode.hasNonNull("bookmarked")) {
			JsonNode bookmarkedNode = visitResponseNode.get("bookmarked");
			if (bookmarkedNode.hasNonNull("val") && bookmarkedNode.hasNonNull("timestamp")) {
				long bookmarkedTimestamp = bookmarkedNode.get("timestamp").longValue();
				if (bookmarkedTimestamp > TimeUtils.toLong(visitInDatabase.getTimestampFavorite())) {
					visitInDatabase.setFavorite(bookmarkedNode.get("val").booleanValue());
					visitInDatabase.setTimestampFavorite(bookmarkedTimestamp);
					hasChanged = true;
				}
			}
		}
		
		if (hasChanged) {
			visitInDatabase.update();
		}
		
		// now process the notes if they exist
		if (visitResponseNode.hasNonNull("notes")) {
			JsonNode notesNode = visitResponseNode.get("notes");
			processNotes(notesNode, visitInDatabase);
		}
	}

	private void processNotes(JsonNode notesNode, MvLns visitInDatabase) throws MappingException {
		// the notes object may contain: rating, annotations, written, photos, audios, videos
		if (notesNode.hasNonNull("rating")) {
			processRating(notesNode.get("rating"), visitInDatabase);
		}
		
		if (notesNode.hasNonNull("written")) {
			processWrittenNotes(notesNode.get("written"), visitInDatabase);
		}
		
		if (notesNode.hasNonNull("annotations")) {
			processAnnotations(notesNode.get("annotations"), visitInDatabase);
		}
		
		if (notesNode.hasNonNull("photos")) {
			processPhotos(notesNode.get("photos"), visitInDatabase);
		}
		
		if (notesNode.hasNonNull("audios")) {
			processAudios(notesNode.get("audios"), visitInDatabase);
		}
		
		if (notesNode.hasNonNull("videos")) {
			processVideos(notesNode.get("videos"), visitInDatabase);
		}
		
	}

	private void processAnnotations(JsonNode annotationsNode, MvLns visit) throws MappingException {
		for (JsonNode currentNode : CollectionUtils.<JsonNode>toIterable(annotationsNode.elements())) {
			processAnnotation(currentNode, visit);
		}
	}

	private void processWrittenNotes(JsonNode writtenNodes, MvLns visit) throws MappingException {
		for (JsonNode currentNode : CollectionUtils.<JsonNode>toIterable(writtenNodes.elements())) {
			processWrittenNote(currentNode, visit);
		}
	}
	
	private void processPhotos(JsonNode photoNodes, MvLns visit) throws MappingException {
		for (JsonNode currentNode : CollectionUtils.<JsonNode>toIterable(photoNodes.elements())) {
			processPhotoNote(currentNode, visit);
		}
	}
	
	private void processAudios(JsonNode audioNodes, MvLns visit) throws MappingException {
		for (JsonNode currentNode : CollectionUtils.<JsonNode>toIterable(audioNodes.elements())) {
			processAudioNote(currentNode, visit);
		}
	}
	
	private void processVideos(JsonNode videoNodes, MvLns visit) throws MappingException {
		for (JsonNode currentNode : CollectionUtils.<JsonNode>toIterable(videoNodes.elements())) {
			processVideoNote(currentNode, visit);
		}
	}

	private void processAnnotation(JsonNode annotationNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(annotationNode);
		String annotationId = idOf(annotationNode);
		
		// we may need to delete the annotation
		if (isDeleted(annotationNode)) {
			daoSession.getMvLnsAnnotationNoteDao().deleteByKey(annotationId);
			return;
		}
		
		// we may need to update or create the annotation
		MvLnsAnnotationNote annotationInDb = daoSession.getMvLnsAnnotationNoteDao().load(annotationId);
		if (annotationInDb == null) {
			annotationInDb = new MvLnsAnnotationNote();
			annotationInDb.setId(annotationId);
			annotationInDb.setVisit(visit);
		}
		
		if (timestamp > TimeUtils.toLong(annotationInDb.getTimestamp())) {
			annotationInDb.setTimestamp(timestamp);
			// ok, we have to take the annotation into account
			if (annotationNode.hasNonNull("text")) {
				annotationInDb.setText(annotationNode.get("text").textValue());
			}
			
			if (annotationNode.hasNonNull("note")) {
				annotationInDb.setNote(annotationNode.get("note").textValue());
				annotationInDb.setStabilo(false);
			} else {
				annotationInDb.setStabilo(true);
			}
			
			// replace the MvLnsAnnotationNote entity in Db
			daoSession.getMvLnsAnnotationNoteDao().insertOrReplace(annotationInDb);
		}
		
		
	}
	
	private void processWrittenNote(JsonNode writtenNoteNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(writtenNoteNode);
		String writtenNoteId = idOf(writtenNoteNode);
		
		if (isDeleted(writtenNoteNode)) {
			daoSession.getMvLnsWrittenNoteDao().deleteByKey(writtenNoteId);
			return;
		}
		
		MvLnsWrittenNote writtenNoteInDb = daoSession.getMvLnsWrittenNoteDao().load(writtenNoteId);
		if (writtenNoteInDb == null) {
			writtenNoteInDb = new MvLnsWrittenNote();
			writtenNoteInDb.setId(writtenNoteId);
			// will be written on DB during timestamp comparison
			writtenNoteInDb.setVisit(visit);
		}
		
		if (timestamp > TimeUtils.toLong(writtenNoteInDb.getTimestamp())) {
			// ok, we have to take the written note into account!
			if (writtenNoteNode.hasNonNull("timestamp")) {
				writtenNoteInDb.setTimestamp(writtenNoteNode.get("timestamp").longValue());
			}
			
			if (writtenNoteNode.hasNonNull("text")) {
				writtenNoteInDb.setWrittenNote(writtenNoteNode.get("text").textValue());
			}
			
			// replace the MvLnsWrittenNote entity in Db
			daoSession.getMvLnsWrittenNoteDao().insertOrReplace(writtenNoteInDb);
		}
	}
	
	private void processPhotoNote(JsonNode photoNoteNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(photoNoteNode);
		String photoId = idOf(photoNoteNode);
		
		// we may need to delete the photo
		if (isDeleted(photoNoteNode)) {
			daoSession.getMvLnsPhotoNoteDao().deleteByKey(photoId);
			return;
		}
		
		// we may need to update or create the photo note
		MvLnsPhotoNote photoNoteInDb = daoSession.getMvLnsPhotoNoteDao().load(photoId);
		if (photoNoteInDb == null) {
			photoNoteInDb = new MvLnsPhotoNote();
			photoNoteInDb.setId(photoId);
			photoNoteInDb.setVisit(visit);
		}
		
		if (timestamp > TimeUtils.toLong(photoNoteInDb.getTimestamp())) {
			// ok, we have to take the photo note into account
			if (photoNoteNode.hasNonNull("timestamp")) {
				photoNoteInDb.setTimestamp(photoNoteNode.get("timestamp").longValue());
			}
			
			// check for attached azure blob
			attachAzureBlob(photoNoteNode.get("azure"), photoNoteInDb);
			
			// replace the MvLnsPhotoNote entity in Db
			daoSession.getMvLnsPhotoNoteDao().insertOrReplace(photoNoteInDb);
		}
		
		
	}
	
	private void processVideoNote(JsonNode videoNoteNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(videoNoteNode);
		String videoId = idOf(videoNoteNode);
		
		// we may need to delete the video
		if (isDeleted(videoNoteNode)) {
			daoSession.getMvLnsVideoNoteDao().deleteByKey(videoId);
			return;
		}
		
		// we may need to update or create the video note
		MvLnsVideoNote videoNoteInDb = daoSession.getMvLnsVideoNoteDao().load(videoId);
		if (videoNoteInDb == null) {
			videoNoteInDb = new MvLnsVideoNote();
			videoNoteInDb.setId(videoId);
			videoNoteInDb.setVisit(visit);
		}
		
		if (timestamp > TimeUtils.toLong(videoNoteInDb.getTimestamp())) {
			// ok, we have to take the video note into account
			if (videoNoteNode.hasNonNull("timestamp")) {
				videoNoteInDb.setTimestamp(videoNoteNode.get("timestamp").longValue());
			}
			
			// check for attached azure blob
			attachAzureBlob(videoNoteNode.get("azure"), videoNoteInDb);
			
			// replace the MvLnsVideoNote entity in Db
			daoSession.getMvLnsVideoNoteDao().insertOrReplace(videoNoteInDb);
		}
		
		
	}
	
	private void processAudioNote(JsonNode audioNoteNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(audioNoteNode);
		String audioId = idOf(audioNoteNode);
		
		// we may need to delete the audio
		if (isDeleted(audioNoteNode)) {
			daoSession.getMvLnsAudioNoteDao().deleteByKey(audioId);
			return;
		}
		
		// we may need to update or create the audio note
		MvLnsAudioNote audioNoteInDb = daoSession.getMvLnsAudioNoteDao().load(audioId);
		if (audioNoteInDb == null) {
			audioNoteInDb = new MvLnsAudioNote();
			audioNoteInDb.setId(audioId);
			audioNoteInDb.setVisit(visit);
		}
		
		if (timestamp > TimeUtils.toLong(audioNoteInDb.getTimestamp())) {
			// ok, we have to take the audio note into account
			if (audioNoteNode.hasNonNull("timestamp")) {
				audioNoteInDb.setTimestamp(audioNoteNode.get("timestamp").longValue());
			}
			
			// check for attached azure blob
			attachAzureBlob(audioNoteNode.get("azure"), audioNoteInDb);
			
			// replace the MvLnsAudioNote entity in Db
			daoSession.getMvLnsAudioNoteDao().insertOrReplace(audioNoteInDb);
		}
		
		
	}
	
	private void processRating(JsonNode ratingNode, MvLns visit) throws MappingException {
		long timestamp = timestampOf(ratingNode);
		
		if (timestamp > TimeUtils.toLong(visit.getTimestampNote5())) {
			visit.setTimestampNote5(timestamp);
			
			// if needed, delete the note5 without deleting the visit
			if (isDeleted(ratingNode)) {
				visit.setNote5(null);
			} else {
				if (ratingNode.hasNonNull("val")) {
					visit.setNote5(ratingNode.get("val").intValue());
				} else {
					visit.setNote5(null);
				}
			}
			visit.update();
		}
	}
	
	private void attachAzureBlob(JsonNode azureNode, NoteEntity note) {
		if (azureNode != null) {
            // check for non null keys
            JsonNode blobNameNode = azureNode.get("blobName");
            if (blobNameNode != null) {
                note.setAzureBlob(azureNode.get("blobName").asText());

                UploadTasksManager.getInstance().addTaskWithReplace(
                		BlobKeys.create(eventId,
                				note.getAzureBlob(), note.getId(), note.getNoteType()), true);
            }
        }
	}
	
	private static String idOf(JsonNode node) throws MappingException {
		if (!node.hasNonNull("id")) {
			throw new MappingException(String.format("No ID in the node %s", node.toString()));
		}
		
		return node.get("id").textValue();
	}
	
	private static long timestampOf(JsonNode node) throws MappingException {
		if (!node.hasNonNull("timestamp")) {
			throw new MappingException(String.format("No Timestamp in the node %s", node.toString()));
		}
		
		return node.get("timestamp").longValue();
	}
	
	private static boolean isDeleted(JsonNode node) {
		return node.hasNonNull("isDeleted") && node.get("isDeleted").asBoolean();
	}

}
