/*
 * Shared constants: a Base64 length limit, an exit delay, activity request codes, permission
 * request codes, the package names of two navigation apps, and the broadcast action names that
 * RegistrationIntentService sends while it gets a token.
 */
package com.calledor.constant;

/*
 * Class		: Constant
 * 
 * Content		: 상수 값
 */
public class Constant {
	public static final int BASE64_STRING_MAX_LENGTH = 2097152;
	public static final int EXIT_APP_TIME = 3000;

	/**
	 * Some of these values equal permission codes below (2, 3 and 4), so code that handles both
	 * kinds of result must not tell them apart by number alone.
	 */
	public static final int REQUEST_CODE_TWITTER = 2;
	public static final int REQUEST_CODE_CHECK_GPS = 3;
	public static final int REQUEST_ACTIVITY_EXIT = 4;
	public static final int REQUEST_CODE_FACEBOOK = 6;

	// Permission 종류별 코드값
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_CONTACTS = 1;
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
	public static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 3;
	public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 4;

	public static final String KAKAO_NAVY_PACKAGE_NAME = "com.locnall.KimGiSa";//카카오 네비 패키지명
	public static final String TMAP_PACKAGE_NAME = "com.skt.tmap.ku";// T 맵 패키지명

	//GCM
	public static final String REGISTRATION_READY = "registrationReady";
	/**
	 * RegistrationIntentService sends GENERATING before its token request and COMPLETE afterwards,
	 * with the token as an extra; MyBroadCastReceiver acts on COMPLETE.
	 */
	public static final String REGISTRATION_GENERATING = "registrationGenerating";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
