package buba;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Buba extends AdvancedRobot {

    //Exponentially smoothed estimate of the enemy's velocity.
    static double avgMoveLong = 2;
    //Our movement direction
    private static int direction = 1;
    //Preferred distance to the enemy; also used as the movement length
    static double MOVE_DIST = 213;
    //Scaling factor for the turn that bends the movement toward the preferred distance
    private static final double CLOSE_FCT = 1.5 * 300 * MOVE_DIST;
    // We have to track the energy of enemy historically
    // so we will only move when an energy drop suggests a shot
    private static double enemyEnergy;

    //It moves in another direction when it hits the wall
    public void onHitWall(HitWallEvent e) {
        direction = -direction;
    }

     //Move in other direction when shot
    public void onHitByBullet(HitByBulletEvent e) {
        direction = -direction;// Reversed the direction of movement.
    }

    public void run() {
        //Spin the radar until a robot is scanned
        setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        // Absolute bearing to the enemy, in radians.
        double absBearing = e.getBearingRadians() + getHeadingRadians();
        //Turn the radar back to keep it locked on the target
        // Turning left by the remaining right turn reverses the sweep on every scan, keeping the
        // radar swinging across the target.
        setTurnRadarLeftRadians(getRadarTurnRemaining());
        //Adjust the barrel movement to the opponent's speed
        avgMoveLong = (avgMoveLong * 0.181818182) + (e.getVelocity() * 0.818181818);
        // Lead is applied only for a smoothed velocity above 3. Negative velocities never qualify,
        // so receding targets are aimed at directly.
        if (avgMoveLong > 3) {
            // 11 is the speed of a power-3 bullet (20 - 3*3).
            setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - this.getGunHeadingRadians() + avgMoveLong / 11 * Math.sin(e.getHeadingRadians() - absBearing)));
        } else {
            setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - this.getGunHeadingRadians()));
        }

        //Fire at full power
        setFireBullet(3);
        // Turn roughly perpendicular to the enemy, bending toward or away from it
        // depending on how far we are from the preferred distance
        setTurnRightRadians(Math.cos(e.getBearingRadians() -
                (e.getDistance() - Math.abs(MOVE_DIST))
                * MOVE_DIST
                / CLOSE_FCT)
        );//if the enemy's energy dropped, it probably fired, so we move
        // The left side reads the old energy before the assignment stores the new one, so this is
        // true only when energy dropped since the last scan. The first scan compares against 0 and
        // never moves.
        if (enemyEnergy > (enemyEnergy = e.getEnergy())) {
            // Multiplying by direction flips the stored sign on each move while direction is -1,
            // so the sign carries over between shots and the magnitude stays 213.
            MOVE_DIST *= direction;
            //Randomizing the length of movement to make it harder to predict.
            setAhead(MOVE_DIST * (Math.random() + 0.15));
        }
    }
}
