package com.neusoft.gopaync.core.net.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The envelope every service answer comes in: {"infocode": 1, "infomessage": "...", "data": ...}.
 * Infocode 1 is the server's success code; any other code is a business error whose reason is
 * told by infomessage.
 *
 * @param <T> type of the data part
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse<T> {

	/** The infocode the server answers on success. */
	private static final int INFOCODE_FINE = 1;

	@JsonProperty("infocode")
	private int infocode;

	@JsonProperty("infomessage")
	private String infomessage;

	@JsonProperty("data")
	private T data;

	/**
	 * Whether the server handled the request; the data may still be absent.
	 */
	public boolean fine() {

		return infocode == INFOCODE_FINE;
	}

	/**
	 * Returns the data part, or null when the answer carries none. Jackson reads "data": null
	 * into a JsonNode as a null node: that is data, which callers decode to a null object (e.g.
	 * "no person verified under this ID" for getAuthPerson).
	 */
	public T fetchData() {

		return data;
	}

	public int getInfocode() {

		return infocode;
	}

	public String getInfomessage() {

		return infomessage;
	}
}
