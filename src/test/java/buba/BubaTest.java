/*
 * Runs real Robocode battles of buba.Buba against sample robots and checks its behaviour from the
 * recorded turn snapshots. The two shared battles are built once when the class loads and reused
 * by several tests, and one test runs its own smaller battle. The tests treat robot index 0 as
 * Buba and index 1 as the enemy.
 */
package buba;

import static org.junit.Assert.*;
import static robocode.control.snapshot.RobotState.*;

import java.io.File;
import java.util.*;
import org.junit.Test;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

public class BubaTest {

    /**
     * Both battles run during class initialization, so a failure here fails every test; 800 is the
     * side of the square field.
     */
    static final List<ITurnSnapshot> DUCK = battle("sample.SittingDuck", 800), WALLS = battle("sample.Walls", 800);

    // Every turn of 3 rounds of buba.Buba, from its jar in target/robots, against the enemy
    static List<ITurnSnapshot> battle(String enemy, int size) {
        List<ITurnSnapshot> turns = new ArrayList<>();
        RobocodeEngine engine = new RobocodeEngine(new File("target"));
        engine.addBattleListener(new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent e) {
                turns.add(e.getTurnSnapshot());
            }
        });
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(size, size),
                engine.getLocalRepository("buba.Buba," + enemy)), true);
        engine.close();
        return turns;
    }

    /**
     * Absolute angle from 0 to pi between a heading and the bearing from (x, y) to the enemy;
     * atan2 takes dx first because Robocode headings run clockwise from north, so an enemy due
     * east of a point facing heading 0 gives pi/2.
     */
    static double offBearing(ITurnSnapshot t, double x, double y, double heading) {
        IRobotSnapshot enemy = t.getRobots()[1];
        return Math.abs(Utils.normalRelativeAngle(heading - Math.atan2(enemy.getX() - x, enemy.getY() - y)));
    }

    static double aimError(List<ITurnSnapshot> turns) {
        Set<Integer> fired = new HashSet<>();
        double sum = 0;
        for (ITurnSnapshot t : turns)
            for (IBulletSnapshot b : t.getBullets())
                if (b.getOwnerIndex() == 0 && fired.add(b.getBulletId()))
                    sum += offBearing(t, b.getX(), b.getY(), b.getHeading());
        // With no bullets the result is NaN, and both comparisons in the aim test then fail.
        return sum / fired.size();
    }

    @Test
    public void winsEveryRoundWithPowerThreeBullets() {
        Set<Integer> won = new HashSet<>();
        for (ITurnSnapshot t : DUCK) {
            // The set counts each round once, however many turns show the enemy dead and Buba
            // alive.
            if (t.getRobots()[1].getState() == DEAD && t.getRobots()[0].getState() != DEAD) won.add(t.getRound());
            for (IBulletSnapshot b : t.getBullets())
                assertTrue(b.getOwnerIndex() != 0 || b.getPower() == 3);
        }
        assertEquals(3, won.size());
    }

    @Test
    public void keepsRadarOnMovingEnemy() {
        int on = 0, all = 0;
        for (ITurnSnapshot t : WALLS) {
            IRobotSnapshot me = t.getRobots()[0];
            // Turns before 15 and turns after the enemy dies are ignored.
            if (t.getTurn() >= 15 && t.getRobots()[1].getState() != DEAD) {
                all++;
                on += offBearing(t, me.getX(), me.getY(), me.getRadarHeading()) < Math.PI / 2 ? 1 : 0;
            }
        }
        assertTrue(on >= 0.9 * all);
    }

    @Test
    public void aimsAtSlowTargetAndLeadsFastOne() {
        assertTrue(aimError(DUCK) < 0.1 && aimError(WALLS) > 0.15);
    }

    @Test
    public void movesOnlyAfterEnemyEnergyDrops() {
        Set<Integer> moved = new HashSet<>();
        boolean dropped = false;
        for (ITurnSnapshot t : WALLS) {
            // The flag is recomputed from energy alone at turn 1, then stays set once the enemy
            // drops below 100.
            dropped = (dropped && t.getTurn() > 1) || t.getRobots()[1].getEnergy() < 100;
            if (t.getRobots()[0].getVelocity() != 0) {
                assertTrue(dropped);
                moved.add(t.getRound());
            }
        }
        assertEquals(3, moved.size());
    }

    @Test
    public void reversesAfterHittingWallOrBeingHit() {
        boolean hit = false, backwards = false;
        for (ITurnSnapshot t : battle("sample.Fire", 400)) {
            IRobotSnapshot me = t.getRobots()[0];
            assertTrue(hit || me.getVelocity() >= 0);
            backwards |= hit && me.getVelocity() < 0;
            // The hit flag is set only after the velocity checks, so backing up counts from the
            // next turn on.
            hit |= me.getState() == HIT_WALL;
            for (IBulletSnapshot b : t.getBullets())
                hit |= b.getState() == BulletState.HIT_VICTIM && b.getVictimIndex() == 0;
        }
        assertTrue(backwards);
    }
}
