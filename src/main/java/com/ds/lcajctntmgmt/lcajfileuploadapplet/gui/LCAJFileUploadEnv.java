/*
 * Defines the string key names for upload settings: vault names, the upload URL, status images,
 * colours, custom attributes, upload type, session id and server handler.
 */
package com.ds.lcajctntmgmt.lcajfileuploadapplet.gui;

public class LCAJFileUploadEnv {

	public static final String VAULT_LIST = "VaultNameList";

	public static final String DEFAULT_VAULT = "DefaultVault";

	public static final String UPLOAD_URL = "UploadURL";

	public static final String SUCCESS_IMAGE = "SuccessImage";

	public static final String FAILURE_IMAGE = "FailureImage";

	public static final String ROLLING_IMAGE = "RollingImage";

	public static final String CANCEL_IMAGE = "CancelImage";

	public static final String BG_COLOR = "BGColor";

	public static final String TABLE_PRIMARY_COLOR = "TablePrimaryColor";

	public static final String TABLE_SECONDARY_COLOR = "TableSecondaryColor";

	public static final String TABLE_HILIGHT_COLOR = "TableHilightColor";

	public static final String CUSTOM_ATTRIBUTES_TITLE = "CustomAttributesTitle";

	/**
	 * The key's text does not follow the constant's name, so matching code must use the constant
	 * rather than guess the string.
	 */
	public static final String UPLOAD_TYPE = "ENOVIAType";

	public static final String CUSTOM_ATTRIBUTES = "CustomAttributes";

	public static final String SELECTED_VAULT = "SelectedVault";

	/**
	 * Same name as the standard Java servlet session cookie.
	 */
	public static final String JSESSIONID= "JSESSIONID";

	public static final String SERVER_HANDLER= "ServerHandler";
}
