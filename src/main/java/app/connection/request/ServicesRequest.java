/*
 * Wraps a service name in brackets, e.g. "vpn" gives services[vpn] and null gives services[null];
 * running the request's background step throws AbstractMethodError.
 */
package app.connection.request;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.request.AsyncRequest;

public class ServicesRequest extends AsyncRequest<BaseResponse> {

    public static String buildServicePath(String targetService) {
        return "services[" + targetService + "]";
    }

    protected Object doInBackground(Object[] params) {
        throw new AbstractMethodError();
    }
}
