package brinodex.adapter.core.security;

import java.security.Principal;

/**
 * Carries the SSO session id used for credential lookup.
 */
public interface SSOUserPrincipal extends Principal {

    /**
     * @return the session id of the current SSO session.
     */
    public String getSessionId();

}
