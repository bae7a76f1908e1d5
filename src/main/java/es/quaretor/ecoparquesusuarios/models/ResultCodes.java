/*
 * Integer status codes grouped by area. OK is 0 and every other constant is negative: general
 * errors run from -1 to -12, user codes from -10000, config -10100, custom fields -20000, policy
 * codes from -50000 and connection codes from -100000.
 */
package es.quaretor.ecoparquesusuarios.models;

public class ResultCodes {

    public static final int OK = 0;

    public static final int UNKNOWN_ERROR = -1;

    public static final int NOT_FOUND_ERROR = -2;

    public static final int INVALID_OPERATION_EXCEPTION = -3;

    public static final int UNAUTHORIZED_ACCESS_EXCEPTION = -4;

    public static final int INVALID_COOKIES = -5;

    public static final int NOT_IMPLEMENTED = -6;

    public static final int IO_EXCEPTION = -7;

    public static final int ARGUMENT_NULL_EXCEPTION = -8;

    public static final int ARGUMENT_EXCEPTION = -9;

    public static final int PATH_TOO_LONG_EXCEPTION = -10;

    public static final int DIRECTORY_NOT_FOUND_EXCEPTION = -11;

    public static final int NOT_SUPPORTED_EXCEPTION = -12;

    public static final int INSUFFICIENT_PRIVILEGES = -4;

    // CUSTOM FIELDS //

    public static final int PSI_CUSTOMFIELD_NOT_FOUND = -20000;

    // USER //

    public static final int USER_ALREADY_EXISTS = -10000;

    public static final int USER_INVALID_USERNAME_OR_PASSWORD = -10001;

    public static final int USER_LOCKED = -10002;

    // CONFIG //

    public static final int CONFIG_KEY_NOTFOUND = -10100;

    // POLICY //

    // POLICY - SERVICE //

    public static final int ALREADY_ONGOING_SERVICE = -50000;

    /**
     * Policy values are not listed in numeric order: -50001 appears further down under the parser
     * heading.
     */
    public static final int IS_SERVICE_PREASSIGNED = -50002;

    // POLICY - SERVICE - PARSER //

    public static final int PARSING_OBJECT_ERROR = -50001;

    // POLICY - SERVICE - EMAIL //

    public static final int INVALID_USER_EMAIL = -50003;

    // POLICY - POLICYMODULE //

    public static final int POLICY_ALREADY_ATTACHED = -50004;

    public static final int POLICY_GROUP_NOT_EMPTY = -50005;

    public static final int POLICY_AUTH_ALREADY_CREATED = -50006;

    public static final int POLICY_ALREADY_ATTACHED_IN_OTHER_GROUP = -50007;

    // CONNECTION //

    public static final int DEVICE_DISCONNECTED = -100001;

    public static final int INTERNAL_ERROR = -100002;

    /**
     * CONNECTION_ERROR is the base of its block at -100000, though it is listed after -100001 and
     * -100002.
     */
    public static final int CONNECTION_ERROR = -100000;


}
