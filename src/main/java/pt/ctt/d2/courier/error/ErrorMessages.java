/*
 * Turns failures into ErrorType values and ErrorType values into localized messages for the user.
 * fromThrowable classifies exceptions and fromResponse classifies HTTP status codes. getMessage
 * then resolves the resulting type to a string resource.
 */
package pt.ctt.d2.courier.error;

import android.content.Context;

import java.io.IOException;

import pt.ctt.d2.courier.R;

import retrofit2.Response;

public class ErrorMessages {

    public static String getMessage(Context context, ErrorType errorType) {
        // This default covers a null type and the two types that have no case below, CLIENT_ERROR
        // and UNKNOWN_ERROR.
        String message = context.getString(R.string.error_unknown);
        if (errorType != null) {
            switch (errorType) {
                case NO_CONNECTION:
                    message = context.getString(R.string.error_no_connection);
                    break;
                case SERVER_ERROR:
                    message = context.getString(R.string.error_server);
                    break;
                case GCM_ERROR:
                    message = context.getString(R.string.error_gcm);
                    break;
                case FORCE_LOGOUT:
                    message = context.getString(R.string.error_force_logout);
                    break;
                case EXPIRED:
                    message = context.getString(R.string.error_expired);
                    break;
                case ALREADY_ASSIGEND_TO_OTHERS:
                    message = context.getString(R.string.error_already_assigned_to_others);
                    break;
                case NO_LOCATION_PERMISSION:
                    message = context.getString(R.string.error_access_location_no_permission);
                    break;
            }
        }
        return message;
    }

    public static ErrorType fromThrowable(Throwable throwable) {
        // For example, a SocketTimeoutException is an IOException and maps to NO_CONNECTION, while
        // a null throwable fails instanceof and gives UNKNOWN_ERROR.
        if (throwable instanceof IOException) {
            return ErrorType.NO_CONNECTION;
        } else {
            return ErrorType.UNKNOWN_ERROR;
        }
    }

    public static ErrorType fromResponse(Response response) {
        int code = response.code();
        // 409 must be tested before the 4xx range, otherwise it would map to CLIENT_ERROR.
        if (code == 409)
            return ErrorType.ALREADY_ASSIGEND_TO_OTHERS;
        if (code >= 400 && code < 500) {
            return ErrorType.CLIENT_ERROR;
        } else if (code >= 500 && code < 600) {
            return ErrorType.SERVER_ERROR;
        } else {
            // Codes outside 400–599 end here, for example a 302 or even a 200.
            return ErrorType.UNKNOWN_ERROR;
        }

    }

}
