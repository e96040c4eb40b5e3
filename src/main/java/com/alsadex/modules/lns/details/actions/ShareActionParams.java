package com.alsadex.modules.lns.details.actions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Params of a "share2" action: the shared text is prefix + the value of field fdid + suffix.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ShareActionParams
{
	@JsonProperty("fdid")
	private String fdid;

	@JsonProperty("prefix")
	private String prefix;

	@JsonProperty("suffix")
	private String suffix;

	public String getFdid()
	{
		return fdid;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getSuffix()
	{
		return suffix;
	}
}
