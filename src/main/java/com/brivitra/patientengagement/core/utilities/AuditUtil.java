/*
 * Non-instantiable holder of two enums that together classify an audit entry: what triggered it
 * and which kind of change it records.
 */
package com.brivitra.patientengagement.core.utilities;

/**
 * Kinds of audit entries, the parameters of IMyChartRefComponentAPI.logAuditAction.
 */
public final class AuditUtil {

    private AuditUtil() {
    }

    /**
     * What an audit entry records.
     */
    public enum LogType {
        USER_ACTION,
        SYSTEM_EVENT
    }

    /**
     * What the audited action did.
     */
    public enum CommandActionType {
        VIEW,
        CREATE,
        UPDATE,
        DELETE
    }
}
