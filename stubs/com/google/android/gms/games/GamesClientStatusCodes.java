package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for com.google.android.gms.games.GamesClientStatusCodes (play-services-games, see
 * Games); the common codes come from the real play-services-basement.
 */
public final class GamesClientStatusCodes extends CommonStatusCodes {
    public static final int NETWORK_ERROR_OPERATION_FAILED = 26506;
    public static final int SNAPSHOT_NOT_FOUND = 26570;
    public static final int MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER = 26581;
    public static final int MATCH_ERROR_INACTIVE_MATCH = 26591;
    public static final int MATCH_ERROR_ALREADY_REMATCHED = 26595;
    public static final int MATCH_ERROR_LOCALLY_MODIFIED = 26597;
    public static final int REAL_TIME_MESSAGE_SEND_FAILED = 26601;

    private GamesClientStatusCodes() {
    }

    /**
     * Only the seven games codes declared here get names in this stub; any other games code falls
     * to CommonStatusCodes, unlike Play Games, which names its whole list.
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case NETWORK_ERROR_OPERATION_FAILED:
                return "NETWORK_ERROR_OPERATION_FAILED";
            case SNAPSHOT_NOT_FOUND:
                return "SNAPSHOT_NOT_FOUND";
            case MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
                return "MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER";
            case MATCH_ERROR_INACTIVE_MATCH:
                return "MATCH_ERROR_INACTIVE_MATCH";
            case MATCH_ERROR_ALREADY_REMATCHED:
                return "MATCH_ERROR_ALREADY_REMATCHED";
            case MATCH_ERROR_LOCALLY_MODIFIED:
                return "MATCH_ERROR_LOCALLY_MODIFIED";
            case REAL_TIME_MESSAGE_SEND_FAILED:
                return "REAL_TIME_MESSAGE_SEND_FAILED";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
