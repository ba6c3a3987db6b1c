/*
 * Immutable pair of user and organization at the root of the context chain; subclasses add a
 * patient and then an encounter.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A signed-in user together with the organization the session belongs to.
 */
public class UserContext {

    /**
     * Both fields are final and set only in the constructor, and neither rejects null.
     */
    private final IPEUser user;
    private final IPEOrganization organization;

    public UserContext(IPEUser user, IPEOrganization organization) {
        this.user = user;
        this.organization = organization;
    }

    public IPEUser getUser() {
        return user;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }
}
