// Stand-in for the anti-cheat SDK: the callback that the game's activity implements.
package com.wellbia.xigncode;

public class XigncodeClientSystem {
    public interface Callback {
        void OnHackDetected(int code, String message);

        void OnLog(String message);

        int SendPacket(byte[] packet);
    }
}
