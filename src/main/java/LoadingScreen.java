import javax.microedition.lcdui.Font;

/**
 * A transition scene that loads the next scene's resources, then attaches and shows it.
 */
public final class LoadingScreen extends Scene {
    private int screenWidth2;
    private int screenHeight2;
    private Scene previousScene;
    private Scene nextScene;
    private int resourceCount;
    private boolean showProgress = true;

    @Override
    public final void attach(GameCanvas game) {
        this.game = game;
        this.screenWidth2 = GameCanvas.screenWidth;
        this.screenHeight2 = GameCanvas.screenHeight;
    }

    /**
     * This returns false only when next is null. A scene with no resources is entered at once,
     * with no loading frame.
     */
    public final boolean loadScene(Scene current, Scene next, boolean showProgress) {
        if (next == null) {
            return false;
        }
        this.previousScene = current;
        this.nextScene = next;
        this.showProgress = showProgress;
        if (this.previousScene != null) {
            // update on the outgoing scene is called before loading, which for the menu frees its
            // images.
            this.previousScene.update();
        }
        this.resourceCount = next.resources.size();
        if (this.resourceCount <= 0) {
            enterNextScene();
        } else {
            this.game.currentScreen = this;
            this.loadIndex = 0;
        }
        return true;
    }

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
        // Without a progress display, everything is loaded within a single paint call.
        if (!this.showProgress) {
            for (int i = 0; i < this.resourceCount; i++) {
                loadNextResource();
            }
            enterNextScene();
            return;
        }
        int val1 = this.loadIndex;
        int val2 = this.resourceCount;
        LoadingScreen loading = this;
        loading.game.graphics.setColor(0);
        loading.game.graphics.fillRect(0, 0, loading.screenWidth2, loading.screenHeight2);
        loading.game.graphics.setColor(16777215);
        loading.game.graphics.setFont(Font.getDefaultFont());
        loading.game.graphics.drawString("Loading...", loading.screenWidth2 / 5, (loading.screenHeight2 / 2) - 4, 36);
        loading.game.graphics.drawRect(loading.screenWidth2 / 5, (loading.screenHeight2 / 2) + 10, (loading.screenWidth2 * 3) / 5, 15);
        // The bar width is (3/5 of the width - 3) * loaded / total. For example, at 240 wide with
        // 5 of 10 loaded: (144 - 3) * 5 / 10 = 70. val2 is never 0 here, because an empty list
        // skips this screen.
        loading.game.graphics.fillRect((loading.screenWidth2 / 5) + 2, (loading.screenHeight2 / 2) + 10 + 2, (((loading.screenWidth2 * 3) / 5) - 3) * val1 / val2, 12);
        // one resource is loaded per frame
        if (!loadNextResource()) {
            // The next scene is entered on the frame after the last resource loads, so the full
            // bar shows once.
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

    private void enterNextScene() {
        if (this.nextScene != null) {
            this.nextScene.attach(this.game);
            this.game.currentScreen = this.nextScene;
        }
    }
}
