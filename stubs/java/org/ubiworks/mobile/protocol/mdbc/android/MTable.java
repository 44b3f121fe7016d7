package org.ubiworks.mobile.protocol.mdbc.android;

/**
 * Stand-in for the MDBC client's table, which can't be had here. GraphicModel only stores tables
 * and hands them back, so it has no members.
 */
public class MTable {
}
