/*
 * Plays through mission flow and the save in the "洛城危机" record store, on a fresh install booted
 * once. Name order runs job04, job05, job15, job16, job17 and then splitCsvKeepsEmptyFields. job05
 * depends on the save that job04's new game wrote. Screen states read here are 3 for the menu, 4
 * for play, 9 for a prompt and 10 for game over.
 */
package dornelix;

import static dornelix.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionTest {
    @BeforeClass
    public static void boot() {
        start();
    }

    /**
     * A save must leave exactly one record, so each save replaces the record rather than adding
     * another. The record's bytes are returned.
     */
    static byte[] save() throws Exception {
        RecordStore store = RecordStore.openRecordStore("洛城危机", false);
        try {
            assertEquals(1, store.getNumRecords());
            return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void job04NewGameSavesMissionZeroAndBriefsIt() throws Exception {
        open("新游戏");
        assertEquals(game.storyTexts[0], text(form("训练101")));
        // Byte 0 is the mission index, which job15 sees become 1. The 50 and 40 match the health
        // and ammo that job05 resets to before continuing.
        assertArrayEquals(new byte[] {0, 0, 50, 40}, save());
        command("确定");
        await("play", () -> game.screenState == 4 && current() == game);
        // Once the save exists, both the running canvas and a newly built one offer 继续 as the
        // first entry, so the save is read from the store when a canvas is built.
        assertEquals("继续", ((String[]) field(game, GameCanvas.class, "menuItems"))[0]);
        assertEquals("a restart offers it too", "继续",
                ((String[]) field(new GameCanvas(midlet), GameCanvas.class, "menuItems"))[0]);
    }

    @Test
    public void job05ContinueRestoresTheSaveCutToBytes() throws Exception {
        toMenu();
        game.missionIndex = 3;
        game.reputation = 200;
        game.playerHealth = 30;
        game.playerAmmo = 20;
        game.saveProgress();
        // These fields are overwritten so the asserts below can only pass if the values come from
        // the store.
        game.missionIndex = 0;
        game.reputation = 0;
        game.playerHealth = 50;
        game.playerAmmo = 40;
        open("继续");
        // The briefing titles run 训练101 to 训练103 for indexes 0 to 2, then 任务 (i - 2). Index 3
        // therefore gives 任务 1.
        form("任务 1");
        assertEquals(3, game.missionIndex);
        assertEquals((byte) 200, game.reputation);
        assertEquals(30, game.player.health);
        assertEquals(20, game.player.getAmmo());
    }

    @Test
    public void job15MissionsLoadFinishAndEnd() throws Exception {
        newGame();
        // The pound key opens the help form, which pauses play. Each resumeGame in the loop then
        // cancels the extra pause added by that loadMission.
        key(Canvas.KEY_POUND);
        form("如何操作");
        for (int i = 0; i < 22; i++) {
            game.loadMission(i);
            game.resumeGame(); // each load pauses once more than the open help form did
            form(i <= 2 ? "训练10" + (i + 1) : "任务 " + (i - 2));
            // Each of the 22 mission records must place at least one vehicle or character.
            assertFalse(game.vehicles.isEmpty() && game.characters.isEmpty());
        }
        // the last record's goal is a kill
        ((Pedestrian) game.targetEntity).resetState();
        // With the kill goal reset and reputation at 32, confirming the last briefing leads to the
        // closing form titled 最佳警官 and then back to the menu.
        game.reputation = 32;
        command("确定");
        form("最佳警官");
        command("确定");
        await("the menu", () -> game.screenState == 3 && current() == game);

        // mission 0 is won once nobody armed is left
        open("新游戏");
        form("训练101");
        // Each node is detached from the scene before the lists are emptied, so nothing stays on
        // the map. With nobody left, confirming wins mission 0, and the save's first byte becomes
        // 1.
        for (Object node : game.characters)
            ((SceneNode) node).detach();
        game.characters.removeAllElements();
        for (Object node : game.vehicles)
            ((SceneNode) node).detach();
        game.vehicles.removeAllElements();
        command("确定");
        form("训练102");
        assertEquals(1, game.missionIndex);
        assertEquals(1, save()[0]);
    }

    @Test
    public void job16ClockAtZeroEndsTheGame() {
        newGame();
        game.missionTimeLeft = 0;
        // The game thread notices the expired clock on its own. The wait includes leftCommand so
        // that the key press below lands only after the game-over screen is ready for it.
        await("game over", () -> game.screenState == 10 && game.leftCommand != null);
        assertEquals("游戏结束", game.titleText);
        key(-6);
        assertEquals(3, game.screenState);
    }

    @Test
    public void job17LeftSoftKeyInPlayAsksToLeave() {
        newGame();
        key(-6);
        assertEquals(9, game.screenState);
        assertEquals("返回主菜单", game.titleText);
        key(-7);
        assertEquals(4, game.screenState);
        // Cancelling the prompt clears the pause it added, so the clock runs again.
        assertEquals(0, game.pauseDepth);
        key(-6);
        // The first -6 reopens the prompt and the second confirms it, back to the menu.
        key(-6);
        assertEquals(3, game.screenState);
    }

    @Test
    public void splitCsvKeepsEmptyFields() {
        // Empty fields are kept between commas and after a trailing comma. "" gives one empty
        // field, while null gives an empty list.
        assertEquals(Arrays.asList("1", "", "2"), game.splitCsv("1,,2"));
        assertEquals(Arrays.asList("1", ""), game.splitCsv("1,"));
        assertEquals(Arrays.asList(""), game.splitCsv(""));
        assertEquals(Collections.emptyList(), game.splitCsv(null));
    }
}
