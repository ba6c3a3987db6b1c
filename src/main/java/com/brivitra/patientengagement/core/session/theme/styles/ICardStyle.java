package com.brivitra.patientengagement.core.session.theme.styles;

/**
 * The look of a card in a theme; a parameter of IMyChartRefComponentAPI.createTheme.
 */
public interface ICardStyle {
}
