/*
 * Checks with Robolectric that ServicesRequest.buildServicePath puts the service name in brackets
 * after "services", so "vpn" gives "services[vpn]".
 */
package app.connection.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesRequestTest {

    @Test
    public void servicePathNamesTheServiceInBrackets() {
        assertEquals("services[vpn]", ServicesRequest.buildServicePath("vpn"));
    }
}
