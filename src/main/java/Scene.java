/*
 * An abstract screen that LoadingScreen and MenuScreen extend. Subclasses list image paths in
 * resources for LoadingScreen to load through loadIndex, and the screen size is copied from
 * GameCanvas once when the class is initialized.
 */
import java.util.Vector;

abstract class Scene {
    GameCanvas game;
    int loadIndex;
    Vector resources;
    static int screenWidth = GameCanvas.screenWidth;
    static int screenHeight = GameCanvas.screenHeight;

    public abstract void attach(GameCanvas game);

    public abstract void update();

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public abstract void paint();
}
