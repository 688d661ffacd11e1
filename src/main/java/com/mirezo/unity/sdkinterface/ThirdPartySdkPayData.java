/*
 * Holds one purchase's fields, set once in the constructor and read back through getters; nothing
 * here checks or converts a value. The adapter tests show how the values travel: the whole order
 * string is echoed back as the pay result's order, while exchangeRate 10.9 is expected in the
 * request as rate "10".
 */
package com.mirezo.unity.sdkinterface;

/** One purchase, as the game hands it to an SDK adapter's Pay. */
public class ThirdPartySdkPayData {

	/**
	 * Kept whole, "|" separators included. The pay tests expect the fields after the first to be
	 * joined into the request's order id.
	 */
	private final String _orderId;
	private final int _amount;
	private final double _exchangeRate;
	private final String _productId;
	private final String _productFullName;
	private final String _notifyUrl;
	/**
	 * The pay tests expect this sent as qihoo_user_id. roleId and roleName are expected as
	 * app_user_id and app_user_name.
	 */
	private final String _thirdpartyUid;
	private final String _roleId;
	private final String _roleName;
	private final String _customData;

	public ThirdPartySdkPayData(String orderId, int amount, double exchangeRate,
			String productId, String productFullName, String notifyUrl,
			String thirdpartyUid, String roleId, String roleName, String customData) {
		this._orderId = orderId;
		this._amount = amount;
		this._exchangeRate = exchangeRate;
		this._productId = productId;
		this._productFullName = productFullName;
		this._notifyUrl = notifyUrl;
		this._thirdpartyUid = thirdpartyUid;
		this._roleId = roleId;
		this._roleName = roleName;
		this._customData = customData;
	}

	public String getOrderId() {
		return _orderId;
	}

	public int getAmount() {
		return _amount;
	}

	public double getExchangeRate() {
		return _exchangeRate;
	}

	public String getProductId() {
		return _productId;
	}

	public String getProductFullName() {
		return _productFullName;
	}

	public String getNotifyUrl() {
		return _notifyUrl;
	}

	public String getThirdpartyUid() {
		return _thirdpartyUid;
	}

	public String getRoleId() {
		return _roleId;
	}

	public String getRoleName() {
		return _roleName;
	}

	public String getCustomData() {
		return _customData;
	}
}
