package com.brivitra.patientengagement.authentication.login.models

/**
 * Login settings read from the authenticate reply (the whole reply object). The app reads none of
 * them yet, so the model holds no fields.
 */
class LoginConfigData
