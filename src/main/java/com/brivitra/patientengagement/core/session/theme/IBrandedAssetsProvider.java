package com.brivitra.patientengagement.core.session.theme;

/**
 * Supplies the branded images of a theme; a parameter of IMyChartRefComponentAPI.createTheme.
 */
public interface IBrandedAssetsProvider {
}
