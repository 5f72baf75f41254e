/*
 * A scene that brings in another scene after loading the images that scene lists. loadScene
 * records both scenes, calls update on the outgoing one, and then either switches at once when the
 * list is empty or makes itself the current screen. With progress shown, each paint draws a bar
 * and loads one resource through game.loadImage, and after the last one the next scene is attached
 * and made current. Without progress, the first paint loads every resource in list order and
 * switches immediately.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Scene {
    private int width;
    private int height;
    private Scene previousScene;
    private Scene nextScene;
    private int resourceCount;
    private boolean showProgress = true;

    @Override
    public final void attach(GameCanvas game) {
        this.game = game;
        this.width = GameCanvas.screenWidth;
        this.height = GameCanvas.screenHeight;
    }

    public final boolean loadScene(Scene current, Scene next, boolean showProgress) {
        if (next == null) {
            return false;
        }
        this.previousScene = current;
        this.nextScene = next;
        this.showProgress = showProgress;
        if (this.previousScene != null) {
            // The outgoing scene gets a single update before the switch. For MenuScreen, this
            // calls game.reset.
            this.previousScene.update();
        }
        // The next scene's resources must be non-null here, because its size is read directly.
        this.resourceCount = next.resources.size();
        if (this.resourceCount <= 0) {
            enterNextScene();
        } else {
            this.game.currentScreen = this;
            // loadIndex comes from Scene and counts the resources loaded so far for this switch.
            this.loadIndex = 0;
        }
        return true;
    }

    /**
     * Loads the resource at loadIndex and returns true, or returns false once all of them are
     * loaded.
     */
    private boolean loadNextResource() {
        if (this.loadIndex < this.resourceCount) {
            this.game.loadImage((String) this.nextScene.resources.elementAt(this.loadIndex));
            this.loadIndex++;
            return true;
        }
        return false;
    }

    @Override
    public final void paint() {
        if (!this.showProgress) {
            for (int i = 0; i < this.resourceCount; i++) {
                loadNextResource();
            }
            enterNextScene();
            return;
        }
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, this.width, this.height);
        this.game.graphics.setColor(0xffffff);
        this.game.graphics.setFont(Font.getDefaultFont());
        this.game.graphics.drawString("Loading...", this.width / 5, (this.height / 2) - 4, Graphics.BOTTOM | Graphics.LEFT);
        this.game.graphics.drawRect(this.width / 5, (this.height / 2) + 10, (this.width * 3) / 5, 15);
        // The bar width is (3/5 of the width - 3) * loaded / total. For example, at 240 wide with
        // 5 of 10 loaded: (144 - 3) * 5 / 10 = 70. resourceCount is never 0 here, because an empty
        // list skips this screen.
        this.game.graphics.fillRect((this.width / 5) + 2, (this.height / 2) + 10 + 2, (((this.width * 3) / 5) - 3) * this.loadIndex / this.resourceCount, 12);
        // one resource is loaded per frame
        if (!loadNextResource()) {
            enterNextScene();
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onKeyPressed(int key) {
    }

    @Override
    public final void onKeyReleased(int key) {
    }

    /**
     * Attach runs only after every resource is loaded, because a scene's attach collects its
     * images there.
     */
    private void enterNextScene() {
        if (this.nextScene != null) {
            this.nextScene.attach(this.game);
            this.game.currentScreen = this.nextScene;
        }
    }
}
