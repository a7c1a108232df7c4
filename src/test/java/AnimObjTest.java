/*
 * Starts the game once, taps the digit 5 key code to begin world 0, then stops the frame loop so
 * each test can drive update and render by hand on the live level objects. The tests share the
 * static fields of AnimObj and the same camera, player and cherry, so each test first sets every
 * field its assertions rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the level rests on, on world 0's objects with the frame loop stopped. */
public class AnimObjTest {

    static GameCanvas game;
    static AnimObj camera, player, cherry;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
        Emulator.tap(53);
        // startWorld adds the three fruits last, so a third object of type 2 means the level's
        // list is built.
        Emulator.waitFor(() -> GameCanvas.findObject(2, 2) != null);
        game.shutdown();
        // Waiting until no thread is in runGameLoop keeps the loop's own updates from racing the
        // ones the tests make.
        Emulator.waitFor(() -> !Emulator.loopRunning());
        // Indexes 0, 1 and 3 follow the order in which startWorld adds the camera, player and
        // cherry.
        camera = GameCanvas.getObject(0);
        player = GameCanvas.getObject(1);
        cherry = GameCanvas.getObject(3);
    }

    @Test
    public void cameraScrollsInStepsThenSnapsAndFreezes() {
        AnimObj.rightNeighbor = null;
        player.x = 300;
        // The camera's aim is the player's centre less half the screen; 24 and 28 match the widths
        // MakePacks gives images 51 and 65.
        int target = 300 + 24 / 2 - GameCanvas2.WIDTH / 2;
        AnimObj.scrollX = 0;
        camera.state = 1;
        camera.update();
        // Far from its aim the camera moves in steps: 8 from a scroll of 0, and 5 when it is 35
        // short.
        assertEquals(8, AnimObj.scrollX);
        AnimObj.scrollX = target - 35;
        camera.update();
        assertEquals(target - 30, AnimObj.scrollX);
        AnimObj.scrollX = target + 4;
        camera.update();
        // Within 4 of its aim the camera snaps to it and drops to state 0.
        assertEquals(target, AnimObj.scrollX);
        assertEquals(0, camera.state);
        AnimObj.rightNeighbor = cherry;
        cherry.x = 500;
        camera.update();
        // With a right neighbour the aim is the midpoint of the two: (300 + 500) / 2 = 400, plus
        // (24 + 28) / 4 = 13, less half the screen.
        assertEquals(400 + (24 + 28) / 4 - GameCanvas2.WIDTH / 2, AnimObj.scrollX);
        camera.state = 2;
        player.x = 0;
        camera.update();
        // In state 2 the scroll stays put even though the player moved to 0.
        assertEquals(400 + 13 - GameCanvas2.WIDTH / 2, AnimObj.scrollX);
    }

    @Test
    public void jumpsLandAndFallsBounce() {
        player.state = 2;
        player.x = 100;
        player.speed = 3;
        player.verticalSpeed = 9;
        for (int i = 0; i < 18; i++) {
            assertEquals(2, player.state);
            player.update();
        }
        assertEquals(0, player.state);
        assertEquals(0, player.y + player.speed + player.verticalSpeed);
        // 18 updates at speed 3 carry the player from 100 to 154.
        assertEquals(154, player.x);

        AnimObj giant = new AnimObj(5, 100);
        giant.state = 2;
        giant.y = 30;
        game.shakeOffset = 2;
        for (int i = 0; i < 8; i++) {
            giant.update();
        }
        assertEquals(0, giant.y);
        // From a height of 30 the giant fruit reaches the ground within 8 updates, bounces with
        // verticalSpeed 5, and the shake has died to 0.
        assertEquals(5, giant.verticalSpeed);
        assertEquals(0, game.shakeOffset);
        for (int i = 0; i < 100 && giant.state == 2; i++) {
            giant.update();
        }
        assertEquals(0, giant.state + giant.y + giant.verticalSpeed);

        AnimObj fruit = GameCanvas.findObject(2, 0);
        fruit.state = 2;
        fruit.y = 10;
        game.flapHeld = true;
        game.grounded = false;
        game.pressState = 1;
        fruit.update();
        assertEquals(8, fruit.verticalSpeed);
        assertEquals(10, fruit.frame);
        game.grounded = true;
        for (int i = 0; i < 100 && fruit.state == 2; i++) {
            fruit.update();
        }
        assertEquals(0, fruit.state + fruit.y);
        // A tossed fruit that lands ends in state 0 at frame 6, the pair updateLevel counts as
        // landed.
        assertEquals(6, fruit.frame);
    }

    @Test
    public void feedingEndsWhenEveryParticleIsSwallowed() {
        AnimObj.particles = new int[36][5];
        player.x = 100;
        cherry.x = 200;
        cherry.frame = 0;
        for (int i = 0; i < 3; i++) {
            GameCanvas.findObject(2, i).x = 150 + 10 * i;
            GameCanvas.findObject(2, i).frame = 7;
        }
        player.state = 9;
        AnimObj.particleCount = AnimObj.swallowedCount = 0;
        for (int i = 0; i < 500 && AnimObj.swallowedCount < 36; i++) {
            player.update();
        }
        assertEquals(36, AnimObj.swallowedCount);
        // While the fruits chew at frame 7, swallowing all 36 particles leaves the player in state
        // 9; updateLevel, not AnimObj, ends that feeding.
        assertEquals(9, player.state);
        assertEquals(3 + 5 + 7, AnimObj.particles[0][2] + AnimObj.particles[1][2] + AnimObj.particles[2][2]);

        cherry.frame = 7;
        AnimObj.particleCount = AnimObj.swallowedCount = 0;
        for (int i = 0; i < 500 && player.state == 9; i++) {
            player.update();
        }
        // With the cherry at frame 7 the feeding ends by itself: the player returns to state 0 and
        // the cherry to frame 6.
        assertEquals(0, player.state);
        assertEquals(6, cherry.frame);
        assertEquals(36, AnimObj.swallowedCount);
    }

    @Test
    public void burstIsPulledIntoTheCherry() {
        cherry.x = 700;
        cherry.state = 6;
        AnimObj.pullForce = 0;
        AnimObj burst = new AnimObj(6, 100);
        burst.x = 100;
        Image screen = Image.createImage(GameCanvas2.WIDTH, GameCanvas2.HEIGHT);
        int retired = 0;
        cherry.update();
        burst.render(screen.getGraphics());
        for (int i = 0; i < 36; i++) {
            // After one pull every particle's column 3 lies in 20..39 and none is yet marked -1 in
            // column 2.
            assertTrue(AnimObj.particles[i][3] >= 20 && AnimObj.particles[i][3] < 40);
            retired += AnimObj.particles[i][2] == -1 ? 1 : 0;
        }
        assertEquals(0, retired);
        // Pulling until pullForce reaches 40 marks every particle -1, the test updateLevel's step
        // 6 makes before the cherry flies off.
        while (AnimObj.pullForce < 40) {
            cherry.update();
            burst.render(screen.getGraphics());
        }
        for (int i = 0; i < 36; i++) {
            assertEquals(-1, AnimObj.particles[i][2]);
        }
    }
}
