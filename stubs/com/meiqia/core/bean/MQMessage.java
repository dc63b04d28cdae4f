// stubs/: plain stand-in for the MeiQia chat SDK: a chat message.
package com.meiqia.core.bean;

public class MQMessage {
}
