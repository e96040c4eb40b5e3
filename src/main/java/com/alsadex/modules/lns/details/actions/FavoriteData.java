package com.alsadex.modules.lns.details.actions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cette classe contient les données spécifiques d'icône et de titre dans le
 * cadre d'une action favoris.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoriteData
{
	/**
	 * JSON keys of the fav action params. Any other keys are ignored.
	 */
	@JsonProperty("rname")
	String name;

	@JsonProperty("ricon")
	String icon;
}
