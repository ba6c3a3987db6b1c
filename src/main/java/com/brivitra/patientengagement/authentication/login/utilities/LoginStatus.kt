/*
 * Constant names must match the reply's status strings exactly, so renaming one changes parsing.
 */
package com.brivitra.patientengagement.authentication.login.utilities

/**
 * Outcome of an authenticate call, read from the reply's "Status" entry by constant name.
 */
enum class LoginStatus {
    Success,
    Failed,
    RedirectToHome,
    PasswordExpired,
    TwoFactorRequired
}
