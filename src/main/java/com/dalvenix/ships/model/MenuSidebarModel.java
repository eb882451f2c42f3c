package com.dalvenix.ships.model;

/**
 * The side-menu entry a BaseFragment belongs to.
 */
public class MenuSidebarModel {
}
