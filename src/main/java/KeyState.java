/**
 * Direction and fire flags, set by GameScreen on key press and release and read by GameLevel each
 * frame.
 */
final class KeyState {
	public static boolean up, down, left, right, fire;
}
