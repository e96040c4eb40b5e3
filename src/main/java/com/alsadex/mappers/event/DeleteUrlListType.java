/*
 * Type token that lets Jackson bind a JSON array to a list of strings.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

class DeleteUrlListType extends TypeReference<ArrayList<String>> {}
