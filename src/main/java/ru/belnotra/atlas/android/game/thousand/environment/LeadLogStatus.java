/*
 * Log snapshot taken before a single card play; it adds only its own stream class id.
 */
package ru.belnotra.atlas.android.game.thousand.environment;

/**
 * Снимок перед картой, сыгранной во взятку.
 */
public class LeadLogStatus extends LogStatus {

    public LeadLogStatus() {
    }

    public LeadLogStatus(GameSpace gs) {
        super(gs);
    }

    /**
     * Stream tag that tells this snapshot apart from the trick-collection snapshot.
     */
    @Override
    public byte getClassId() {
        return 0x57;
    }
}
