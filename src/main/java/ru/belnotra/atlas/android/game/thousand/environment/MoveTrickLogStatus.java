package ru.belnotra.atlas.android.game.thousand.environment;

/**
 * Снимок перед уборкой взятки к взявшему её игроку.
 */
public class MoveTrickLogStatus extends LogStatus {

    public MoveTrickLogStatus() {
    }

    public MoveTrickLogStatus(GameSpace gs) {
        super(gs);
    }

    @Override
    public byte getClassId() {
        // 0x76 tells this snapshot apart from LeadLogStatus (0x57).
        return 0x76;
    }
}
