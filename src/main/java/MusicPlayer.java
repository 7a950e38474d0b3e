/*
 * Plays one of two MIDI background tracks loaded from the application's resources, picking one at
 * random each time, and keeps a two-entry record of which track is playing. loadPlayers must run
 * before playBackground or syncStates, because both call methods on the players.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class MusicPlayer {

    MusicPlayer() {

        resetStates();
    }
    public void resetStates() {

        for (int i = 0; i < 2; i++) {
            playerStates[i] = 0;
        }
    }
    public void syncStates() {

        resetStates();
        // PREFETCHED maps to 0, which resetStates already wrote; only STARTED changes an entry, to
        // 1.
        if (player1.getState() == Player.PREFETCHED) {
            playerStates[0] = 0;
        } else if (player1.getState() == Player.STARTED) {
            playerStates[0] = 1;
        }
        if (player2.getState() == Player.PREFETCHED) {
            playerStates[1] = 0;
        } else if (player2.getState() == Player.STARTED) {
            playerStates[1] = 1;
        }
    }
    public void loadPlayers() {
        // One try covers both loads, so if the first player fails to load, the second is not
        // created either and stays null.
        try{
            InputStream inputMusic = getClass().getResourceAsStream("/gameBack.mid");
            player1 = Manager.createPlayer(inputMusic, "audio/midi");
            player1.realize();
            player1.prefetch();
            inputMusic = getClass().getResourceAsStream("/gameBack2.mid");
            player2 = Manager.createPlayer(inputMusic, "audio/midi");
            player2.realize();
            player2.prefetch();
        } catch (Exception e) {
	         e.printStackTrace();
        }

    }

    public void playBackground() {

        if(!enabled) return ;
        try {
            // Stopping both players first means at most one track sounds after this call.
            stopPlayers();
            resetStates();
            // nextInt() % 2 is -1, 0 or 1, so its absolute value is 0 or 1; for example -7 % 2 is
            // -1, which gives index 1.
            playerIndex = Math.abs(random.nextInt() % 2);
            playerStates[playerIndex] = 1;
            if ( playerIndex== 0) {
                // Rewinding to zero makes the track replay from its start rather than from where
                // it was stopped.
                player1.setMediaTime(0);
                player1.start();
            } else {
                player2.setMediaTime(0);
                player2.start();
            }
        } catch (Exception e) {
	         e.printStackTrace();
        }
    }
    public void stopPlayers() {

        if (player1 != null) {
            // Each player stops inside its own try, so a failure on the first still lets the
            // second be stopped.
            try {
                player1.stop();
            } catch (Exception e) {
	            e.printStackTrace();
            }

        }
        if (player2 != null) {
            try {
                player2.stop();
            } catch (Exception e) {
	            e.printStackTrace();
            }
        }
    }
   /**
    * The flag is static, so turning music off affects every MusicPlayer; playBackground returns at
    * once while it is false.
    */
   static boolean enabled = true;
   protected Random random = new Random();

   int playerIndex = 0;

   Player player1 = null;
   Player player2 = null;

   byte[] playerStates = new byte[2]; // 0=ready, 1=playing

}
