import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
   * The game's screen: the frame loop, the title, the level with its AnimObj objects, and sound
   */

public class GameCanvas extends GameCanvas2{

    public Display display;

    // Images by resource id, loaded when first used; sprites[31 + 5 * worldIndex] is the ground tile.
    public static Image[] sprites = new Image[109];

    // The level's objects in update and draw order: camera, player, hawk, cherry, three fruits,
    // then the giant fruit or the burst.
    private static Vector objects = new Vector();

    public int groundY = 8;
    public int worldIndex;
    public int pressState;
    public boolean jumpRequested;
    public int playerX;
    public int fruitHeight;
    public boolean flapHeld;
    public boolean grounded;
    public int frameDelta;
    public int shakeOffset;

    private int frameTime;
    private volatile boolean running = true;
    private boolean gamePaused = false;
    private boolean inLevel = false;
    // Level steps: 0 walk and toss, 1 feed the fruits, 2 the cherry comes, 3 feed the cherry,
    // 4 giant fruit, 5 the cherry collects it, 6 burst, 7 flying off.
    private int step;
    private int stepTimer;
    private int statusTimer;
    private SoundManager sound;

    public GameCanvas() {
        WIDTH = getWidth();
        HEIGHT = getHeight();
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public void setFrameRate(int framesPerSecond) {
        frameTime = 1000 / framesPerSecond;
    }

    public static AnimObj getObject(int index) {
        return (AnimObj) objects.elementAt(index);
    }

    /**
     * The n-th object of a type in list order, or null.
     */
    public static AnimObj findObject(int type, int n) {
        for (int i = 0; i < objects.size(); i++) {
            if (getObject(i).type == type && n-- == 0) {
                return getObject(i);
            }
        }
        return null;
    }

    /**
     * Runs on the MIDlet's loop thread until shutdown: keys, the scene's update, drawing, and a
     * sleep to the frame rate.
     */
    public void runGameLoop() {
        sound = new SoundManager();
        System.out.println("Sounds loaded: " + SoundManager.loadedCount);
        showTitle();
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            frameDelta = (int) (now - last);
            last = now;
            updateAllKeyStates();
            if (gamePaused) {
                // Any new press resumes and is used up by it.
                if (anyKeyActive) {
                    gamePaused = false;
                    playMusic();
                }
            } else {
                updateCommonKeys();
                if (inLevel) {
                    updateLevel();
                } else {
                    updateTitle();
                }
            }
            if (statusTimer > 0 && --statusTimer == 0) {
                statusText = null;
            }
            // After the right soft key the MIDlet is gone and would not service a repaint.
            if (!running) {
                break;
            }
            repaint();
            serviceRepaints();
            frameCounter++;
            long wait = frameTime - (System.currentTimeMillis() - now);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void pauseGame() {
        gamePaused = true;
        if (sound != null) {
            sound.stopSound(-1);
        }
    }

    public void shutdown() {
        running = false;
        if (sound != null) {
            sound.stopSound(-1);
        }
        System.out.println("errorLog: " + errorLog);
    }

    public void paint(Graphics g) {
        // Nothing is drawn before the loop has set up the title.
        if (wrappedLines == null) {
            return;
        }
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setFont(textFont);
        int lineHeight = textFont.getHeight();
        if (inLevel) {
            g.setColor(0x80c0ff);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            Image ground = sprites[31 + 5 * worldIndex];
            int tileWidth = ground.getWidth();
            int tileX = -(((AnimObj.scrollX % tileWidth) + tileWidth) % tileWidth);
            for (; tileX < WIDTH; tileX += tileWidth) {
                drawTiledFrame(g, tileX, HEIGHT - groundY - ground.getHeight(), 1, 1, 0, 0, ground);
            }
            for (int i = 0; i < objects.size(); i++) {
                // drawImageFrame leaves the clip on its tile.
                g.setClip(0, 0, WIDTH, HEIGHT);
                getObject(i).render(g);
            }
            g.setClip(0, 0, WIDTH, HEIGHT);
        } else {
            g.drawImage(sprites[30], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.drawString(stringTable[0], WIDTH / 2, 4, Graphics.TOP | Graphics.HCENTER);
            int y = 8 + lineHeight;
            for (int i = wrappedLineIndex; i < wrappedLines.size() && y + 2 * lineHeight < HEIGHT; i++) {
                g.drawString((String) wrappedLines.elementAt(i), 4, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            g.drawString(stringTable[1], WIDTH / 2, HEIGHT - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (statusText != null) {
            drawLabel(g, statusText, HEIGHT / 2 - lineHeight);
        }
        if (gamePaused) {
            drawLabel(g, stringTable[2], HEIGHT / 2);
        }
    }

    private void drawLabel(Graphics g, String text, int y) {
        g.setColor(0x000000);
        g.fillRect(0, y, WIDTH, textFont.getHeight());
        g.setColor(0xffffff);
        g.drawString(text, WIDTH / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    // loadImage keeps its own cache; sprites holds what AnimObj reads by id.
    private Image sprite(int id) {
        sprites[id] = loadImage(id);
        return sprites[id];
    }

    // The fire slot, or digit 5's, which sets no fire slot of its own.
    private static boolean fire(boolean[] keys) {
        return keys[4] || keys[11];
    }

    private void showStatus(String text) {
        statusText = text;
        statusTimer = 30;
    }

    private void playMusic() {
        if (inLevel) {
            sound.playSoundLooped(worldIndex, true);
        } else {
            sound.playSound(15);
        }
    }

    private void showTitle() {
        inLevel = false;
        sprite(30);
        showStringTable(171, WIDTH - 8);
        playMusic();
    }

    /**
     * Soft keys and volume, in every scene: the slots of keyPressed's comment.
     */
    private void updateCommonKeys() {
        if (keyHeld[6]) {
            HostGame.instance.destroyApp(true);
        }
        if (keyHeld[5]) {
            if (SoundManager.getSoundEnabled()) {
                sound.stopSound(-1);
            }
            SoundManager.toggleSoundEnabled();
            playMusic();
            showStatus(stringTable[SoundManager.getSoundEnabled() ? 3 : 4]);
        }
        if (keyTriggered[9] || keyTriggered[15]) {
            SoundManager.setVolume(SoundManager.getVolume() + (keyTriggered[9] ? 1 : -1));
            SoundManager.applyVolume(SoundManager.currentPlayer, SoundManager.getVolume());
            showStatus(stringTable[5] + SoundManager.getVolume());
        }
    }

    private void updateTitle() {
        if (keyTriggered[0] && wrappedLineIndex > 0) {
            wrappedLineIndex--;
        }
        if (keyTriggered[2] && wrappedLineIndex < wrappedLines.size() - 1) {
            wrappedLineIndex++;
        }
        if (fire(keyHeld)) {
            startWorld(0);
        }
    }

    private AnimObj addObject(int type, int x) {
        AnimObj obj = new AnimObj(type, x);
        obj.x = x;
        objects.addElement(obj);
        return obj;
    }

    private void startWorld(int world) {
        worldIndex = world;
        inLevel = true;
        step = 0;
        AnimObj.setWorld(this);
        sprite(31 + 5 * worldIndex);
        AnimObj.spriteSheet = sprite(53);
        AnimObj.particleSheet = sprite(58);
        AnimObj.sparkleImage = sprite(59);
        AnimObj.smokeImage = sprite(60);
        AnimObj.particleImage = sprite(61);
        AnimObj.particles = new int[36][5];
        AnimObj.heightOffset = HEIGHT / 2;
        AnimObj.extraCount = 0;
        AnimObj.spacing = 14;
        AnimObj.spacingBase = 6;
        AnimObj.showExtra = false;
        objects.removeAllElements();
        addObject(0, 0);
        AnimObj player = addObject(1, 60);
        addObject(4, 300);
        AnimObj cherry = addObject(3, 480);
        cherry.state = 1;
        cherry.speed = 2;
        for (int i = 0; i < 3; i++) {
            addObject(2, 150 + 100 * i);
        }
        AnimObj.leftNeighbor = player;
        AnimObj.rightNeighbor = null;
        AnimObj.rowY = findObject(2, 0).baseY;
        playerX = player.image.getWidth();
        fruitHeight = findObject(2, 0).image.getHeight() / 11;
        playMusic();
    }

    private void startFeeding(AnimObj player) {
        player.state = 9;
        player.speed = 0;
        AnimObj.particleCount = 0;
        AnimObj.swallowedCount = 0;
    }

    /**
     * One frame of the level: the player's keys, every object's update, then the step that the
     * objects have reached.
     */
    private void updateLevel() {
        AnimObj camera = getObject(0);
        AnimObj player = getObject(1);
        AnimObj cherry = getObject(3);
        pressState = fire(keyActive) ? 1 : 0;
        flapHeld = pressState != 0;
        if (step == 0 && player.state < 2) {
            int direction = keyActive[1] ? 1 : keyActive[3] ? -1 : 0;
            player.state = direction == 0 ? 0 : 1;
            player.speed = 3 * direction;
            if (direction != 0) {
                camera.state = 1;
            }
            if (fire(keyHeld)) {
                player.state = 2;
                player.verticalSpeed = 9;
                jumpRequested = true;
                sound.playSound(5);
            }
        }
        grounded = player.state != 2;
        // The cherry walks to and fro, and from the feeding on comes to stand before the player.
        if (cherry.state == 1) {
            if (step == 0) {
                cherry.speed = cherry.x >= 600 ? -2 : cherry.x <= 480 ? 2 : cherry.speed;
            } else {
                cherry.speed = cherry.x > player.x + 100 ? -2 : 0;
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            getObject(i).update();
        }
        player.x = Math.max(60, Math.min(420, player.x));
        boolean landed = true;
        for (int i = 0; i < 3; i++) {
            AnimObj fruit = findObject(2, i);
            if (fruit.state == 0 && fruit.frame == 0 && step == 0 && player.x < fruit.x + fruit.image.getWidth() && fruit.x < player.x + playerX) {
                fruit.state = 1;
                fruit.speed = 2;
                fruit.verticalSpeed = 6;
                AnimObj.extraCount++;
                sound.playSound(6);
            }
            if (fruit.state == 1 && fruit.y >= 48) {
                fruit.state = 2;
            }
            landed &= fruit.state == 0 && fruit.frame == 6;
        }
        if (step == 0 && landed && player.state != 2) {
            // Feed the fruits: they chew while the player throws them particles.
            for (int i = 0; i < 3; i++) {
                findObject(2, i).frame = 7;
            }
            startFeeding(player);
            AnimObj.showExtra = true;
            AnimObj.extraX = 30;
            AnimObj.rightNeighbor = cherry;
            camera.state = 1;
            step = 1;
        } else if (step == 1 && AnimObj.swallowedCount >= AnimObj.particles.length) {
            for (int i = 0; i < 3; i++) {
                findObject(2, i).state = 3;
            }
            player.state = 0;
            step = 2;
        } else if (step == 2 && cherry.speed == 0) {
            // Feed the cherry: AnimObj ends this when it has swallowed every particle.
            cherry.state = 7;
            startFeeding(player);
            step = 3;
        } else if (step == 3 && player.state == 0) {
            cherry.state = 0;
            cherry.frame = 6;
            AnimObj.particleCount = 0;
            AnimObj giant = addObject(5, cherry.x - 80);
            giant.y = HEIGHT;
            giant.state = 2;
            step = 4;
        } else if (step == 4) {
            AnimObj giant = getObject(7);
            if (giant.state == 2 && giant.y == 0 && giant.verticalSpeed > 0) {
                // A bounce shakes the fruit and throws off particles.
                shakeOffset = 4;
                for (int i = 0; i < 4 && AnimObj.particleCount < AnimObj.particles.length; i++) {
                    int[] particle = AnimObj.particles[AnimObj.particleCount++];
                    particle[0] = giant.x + giant.image.getWidth() / 2;
                    particle[1] = 0;
                    particle[2] = randomInt(9) - 4;
                    particle[3] = 3 + randomInt(5);
                }
                sound.playSound(12);
            }
            if (giant.state == 0) {
                cherry.state = 5;
                stepTimer = 0;
                step = 5;
            }
        } else if (step == 5 && ++stepTimer >= 15) {
            // The burst replaces the giant fruit as the last of its six pieces.
            int burstX = getObject(7).x - 500;
            objects.removeElementAt(7);
            addObject(6, burstX);
            camera.state = 2;
            cherry.state = 6;
            AnimObj.pullForce = 0;
            sound.playSound(7);
            step = 6;
        } else if (step == 6) {
            boolean pulled = true;
            for (int i = 0; i < AnimObj.particles.length; i++) {
                pulled &= AnimObj.particles[i][2] == -1;
            }
            if (pulled) {
                cherry.state = 8;
                cherry.frame = 4;
                sound.playSound(8);
                step = 7;
            }
        } else if (step == 7) {
            cherry.x += 2;
            cherry.y += 4;
            if (cherry.baseY - cherry.y + AnimObj.fruitOffsetY < 0) {
                if (worldIndex < 3) {
                    startWorld(worldIndex + 1);
                } else {
                    showTitle();
                }
            }
        }
    }
}
