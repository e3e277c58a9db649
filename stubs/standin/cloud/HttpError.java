// Stand-in for the cloud service: an error answer of the stand-in server. Not the real service.
package standin.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Thrown by a route to answer with an error status and body. The API's errors are
 * {"error", "message"}; the account service's are {"responseStatus": {"code", "errorCode",
 * "errorMessge"}} (the service spells the last key so).
 */
public class HttpError extends RuntimeException {
    public final int status;
    public final JsonNode body;

    public HttpError(int status, JsonNode body, String message) {
        super(status + " " + message);
        this.status = status;
        this.body = body;
    }

    /** An error of the REST API and of the token endpoints. */
    public static HttpError api(int status, String error, String message) {
        ObjectNode body = Json.object();
        body.put("error", error);
        body.put("message", message);
        return new HttpError(status, body, message);
    }

    /** An error of the account service. */
    public static HttpError account(int status, int code, String errorCode, String message) {
        ObjectNode body = Json.object();
        ObjectNode responseStatus = body.putObject("responseStatus");
        responseStatus.put("code", code);
        responseStatus.put("errorCode", errorCode);
        responseStatus.put("errorMessge", message);
        return new HttpError(status, body, message);
    }
}
