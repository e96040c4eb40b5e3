package com.alsadex.modules.lns.details.actions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Params of a "field" action: the field description whose value it acts on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FieldActionParams
{
	@JsonProperty("fdid")
	private String fdid;

	public String getFdid()
	{
		return fdid;
	}
}
