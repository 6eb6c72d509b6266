/*
 * Checks that protected pages redirect to /service/login unless the token cookie holds a validly
 * signed token.
 */
package com.ibm.xiaoM.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.xiaoM.AppTestBase;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ServerSecurityInterceptorTest extends AppTestBase {

    @Test
    public void protectedPagesRedirectToLoginWithoutAValidToken() {
        String cookies = servicerCookies();
        // Only the dot before the signature is followed by a dot-free run up to ';', so the
        // signature alone becomes AAAA.
        String forged = cookies.replaceFirst("\\.[^.;]*;", ".AAAA;");
        for (String path : new String[] {"/service/index", "/login/workorder/list"}) {
            for (String wrong : new String[] {null, forged, "token=xx"}) {
                ResponseEntity<String> response = get(path, wrong);
                assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FOUND);
                assertThat(response.getHeaders().getLocation().getPath()).isEqualTo("/service/login");
            }
            assertThat(get(path, cookies).getStatusCode()).isEqualTo(HttpStatus.OK);
        }
        // The login page itself must stay open, or the redirect would loop.
        assertThat(get("/service/login", null).getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
