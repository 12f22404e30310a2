package com.netease.ntunisdk.base.protocol.data;

/**
 * The protocol's data: its HTML text as loaded, "" before.
 */
public final class ProtocolData {

    public volatile String text = "";
}
