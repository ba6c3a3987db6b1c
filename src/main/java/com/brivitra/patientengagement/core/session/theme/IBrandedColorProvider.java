package com.brivitra.patientengagement.core.session.theme;

/**
 * Supplies the colour palette of a theme; a parameter of IMyChartRefComponentAPI.createTheme.
 */
public interface IBrandedColorProvider {
}
