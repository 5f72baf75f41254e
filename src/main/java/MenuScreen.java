/*
 * The main menu scene with six items, 0 to 5, and a wrapping selection. Item 0 starts the game
 * scene through the loading screen, item 1 toggles sound, items 3 and 4 open full-screen text
 * pages, item 5 requests exit, and item 2 does nothing. attach collects the preloaded images in
 * the same order as the resources list. paint draws the background, then the selected item's icon
 * at a fixed spot, and then any open text page over everything.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Scene {
    private Font font;
    private boolean inputLocked = false;
    private LoadedImage selectedImage = null;
    /**
     * Static, so the setting outlives any one menu instance. It is toggled with key -5 on item 1
     * and also picks the icon drawn for that item.
     */
    public static boolean soundOn = true;
    private int keyPage = 0;
    private boolean showingKeys = false;
    /**
     * A single page of eight empty strings, so item 4 shows blank lines and its paging always
     * stays on page 0.
     */
    private static String[][] keyPages = {{"", "", "", "", "", "", "", ""}};
    private int helpPage = 0;
    private boolean showingHelp = false;
    private static String[][] helpPages = {
            {"   ==HELP==   ", "As a soldier, you be trained", "by special expert to against the enemy"},
            {"   ==KEY==   ", "Left Key£ºSelect", "Right Key£ºReturn", "* Key: Pause", "# Key: Quit", "Central Key: Fire"}
    };
    private LoadedImage background = null;
    private LoadedImage[] icons = null;
    private int selected;
    /**
     * Position and size of the icon area: 60 by 16 pixels at (60, 185).
     */
    private static int menuY = 185;
    private static int menuX = 60;
    private static int itemHeight = 16;
    private static int itemWidth = 60;

    public MenuScreen() {
        // The order of these paths must match the sequence of nextImage calls in attach.
        this.resources = new Vector();
        this.icons = new LoadedImage[7];
        this.resources.addElement("/res/menu.png");
        this.resources.addElement("/res/left_arrow.png");
        this.resources.addElement("/res/right_arrow.png");
        this.resources.addElement("/res/start.png");
        this.resources.addElement("/res/soundopen.png");
        this.resources.addElement("/res/soundclose.png");
        this.resources.addElement("/res/score.png");
        this.resources.addElement("/res/help.png");
        this.resources.addElement("/res/about.png");
        this.resources.addElement("/res/exit.png");
    }

    @Override
    public final void attach(GameCanvas game) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.game = game;
        this.selected = 0;
        // There are ten nextImage calls, one for each resource, in list order.
        this.background = this.game.nextImage();
        // the arrow images are loaded but not used
        this.game.nextImage();
        this.game.nextImage();
        this.icons[0] = this.game.nextImage();
        this.icons[1] = this.game.nextImage();
        this.icons[2] = this.game.nextImage();
        this.icons[3] = this.game.nextImage();
        this.icons[4] = this.game.nextImage();
        this.icons[5] = this.game.nextImage();
        this.icons[6] = this.game.nextImage();
        // Starts on the sound-on icon; paint chooses again each frame from soundOn.
        this.selectedImage = this.icons[1];
    }

    @Override
    public final void update() {
        if (this.game != null) {
            // LoadingScreen.loadScene calls this on the outgoing scene, so leaving the menu
            // triggers game.reset.
            this.game.reset();
        }
    }

    @Override
    public final void onKeyPressed(int key) {
        switch (key) {
            // Key -7 closes any text page and unlocks navigation.
            case -7:
                this.showingHelp = false;
                this.showingKeys = false;
                this.inputLocked = false;
                break;
            case -6:
                // Key -6 acts on the selected item.
                switch (this.selected) {
                    case 0:
                        this.game.loadingScreen.loadScene(this, this.game.gameScreen, true);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        this.helpPage = 0;
                        this.showingHelp = true;
                        this.inputLocked = true;
                        break;
                    case 4:
                        this.keyPage = 0;
                        this.showingKeys = true;
                        this.inputLocked = true;
                        break;
                    case 5:
                        this.game.exitRequested = true;
                        break;
                }
                break;
            case -5:
                // Key -5 only starts the game or toggles sound. For the other items it does
                // nothing.
                switch (this.selected) {
                    case 0:
                        this.game.loadingScreen.loadScene(this, this.game.gameScreen, true);
                        return;
                    case 1:
                        if (soundOn) {
                            soundOn = false;
                            return;
                        }
                        soundOn = true;
                        return;
                }
                break;
            case -4:
                // Keys -4 and -3 move the selection, wrapping between 0 and 5, for example -3 at
                // item 0 selects item 5. Both are ignored while a page is open.
                if (!this.inputLocked) {
                    this.selected++;
                    if (this.selected > 5) {
                        this.selected = 0;
                        return;
                    }
                    return;
                }
                return;
            case -3:
                if (!this.inputLocked) {
                    this.selected--;
                    if (this.selected < 0) {
                        this.selected = 5;
                        return;
                    }
                    return;
                }
                return;
            case -2:
                // Keys -2 and -1 page through the help or key pages when item 3 or 4 is selected,
                // wrapping. For example, -2 on help page 1 goes back to page 0. Opening a page
                // resets it to 0.
                switch (this.selected) {
                    case 3:
                        this.helpPage++;
                        if (this.helpPage > helpPages.length - 1) {
                            this.helpPage = 0;
                            return;
                        }
                        return;
                    case 4:
                        this.keyPage++;
                        if (this.keyPage > keyPages.length - 1) {
                            this.keyPage = 0;
                            return;
                        }
                        return;
                }
                return;
            case -1:
                switch (this.selected) {
                    case 3:
                        this.helpPage--;
                        if (this.helpPage < 0) {
                            this.helpPage = helpPages.length - 1;
                            return;
                        }
                        return;
                    case 4:
                        this.keyPage--;
                        if (this.keyPage < 0) {
                            this.keyPage = keyPages.length - 1;
                            return;
                        }
                        return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onKeyReleased(int key) {
    }

    @Override
    public final void paint() {
        this.game.graphics.setFont(this.font);
        this.game.drawImage(0, 0, this.background.width, this.background.height, 0, 0, this.background);
        if (this.selected == 0) {
            this.game.drawImage(menuX, menuY, itemWidth, itemHeight, 0, this.selected * itemHeight, this.icons[0]);
        } else if (this.selected == 1) {
            // Item 1 shows icons[1] or icons[2] depending on soundOn.
            if (soundOn) {
                this.selectedImage = this.icons[1];
            } else {
                this.selectedImage = this.icons[2];
            }
            this.game.drawImage(menuX, menuY, itemWidth, itemHeight, 0, 0, this.selectedImage);
        } else {
            // icons[2] is the "sound off" image, so later items are shifted by one
            this.game.drawImage(menuX, menuY, itemWidth, itemHeight, 0, 0, this.icons[this.selected + 1]);
        }
        // Only one page flag can be set at a time, because opening either page locks navigation
        // and key -7 clears both. The page fills the screen using the size that Scene copied from
        // GameCanvas.
        if (this.showingKeys) {
            Graphics g = this.game.graphics;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            for (int i = 0; i < keyPages[this.keyPage].length; i++) {
                // Lines start at y = 10 and are spaced one font height plus 5 pixels apart.
                g.drawString(keyPages[this.keyPage][i], 10, 10 + ((this.font.getHeight() + 5) * i), Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.showingHelp) {
            Graphics g = this.game.graphics;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xffffff);
            for (int i = 0; i < helpPages[this.helpPage].length; i++) {
                g.drawString(helpPages[this.helpPage][i], 10, 10 + ((this.font.getHeight() + 5) * i), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
