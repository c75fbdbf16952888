/*
 * Maps each game title to a design type string. Many titles share a value, so a value groups games
 * rather than naming one game.
 */
package telvelor.mastero.constant;

public interface DesignTypeConstants {

    String LEARNO_CASINO = "0";
    String SPACE_ROCKS = "0";
    String SOUNDS_RIGHT = "0";
    String TASTY_TRUTH = "2";
    String BUILDING_BLOCKS = "0";
    String TIKI_MONKEYS = "0";
    String BALLOON_POP = "1";
    String TRASH_TRIVIA = "1";
    String REVEAL_THE_PICTURE = "2";
    String POPCORN_MATCH = "0";
    String STAR_ARCADIA = "1";
    String CRAZY_CARS = "1";
}
