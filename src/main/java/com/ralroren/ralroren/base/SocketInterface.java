package com.ralroren.ralroren.base;

import io.netty.channel.Channel;

import java.util.Map;

/**
 * What a screen bound to the push socket offers: the channel, the online and offline hooks, and
 * sending and receiving messages.
 */
public interface SocketInterface {

	Channel getChannel();

	void onLine();

	void offLine();

	void sendMessage(Map<String, String> paras, String msgType, String to);

	void onReceiveMessage();
}
