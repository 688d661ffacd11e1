package com.mirezo.pokemon2015.qh360;

import org.json.JSONObject;

/** The 360 user's info, as the login reply's user_me object gives it. */
public class QihooUserInfo {

	private final String _id;
	private final String _name;

	private QihooUserInfo(String id, String name) {
		this._id = id;
		this._name = name;
	}

	public static QihooUserInfo parseUserInfo(JSONObject userMe) {
		return new QihooUserInfo(userMe.optString("id"), userMe.optString("name"));
	}
}
