package ru.belnotra.atlas.android.game.thousand.environment;

import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.scan.CardGame;

/**
 * Поиск розыгрыша: три игрока, позиции относительно ходящего (0); раунд начинает играющий
 * (tender).
 */
public class LeadGame implements CardGame<LeadState, MoveAction, Integer> {

    private final LeadState initialState;
    private final int mTender;

    /**
     * @param tender         играющий (заказавший игру)
     * @param lead           начавший взятку
     * @param numCardDrawing карт во взятке
     * @param rowMove        номер взятки
     * @param trumpSuit      козырь (-1 - нет)
     * @param setTramp       объявивший козырь
     */
    public LeadGame(Contract contract, byte[] board, int tender, int lead, int numCardDrawing,
                    int rowMove, int trumpSuit, int setTramp) {
        mTender = tender;
        // The state keeps the board array without copying it. Only clones made in getResult get
        // their own copy.
        initialState = new LeadState(contract, board, lead, numCardDrawing, rowMove, trumpSuit, setTramp);
    }

    @Override
    public LeadState getInitialState() {
        return initialState;
    }

    @Override
    public Integer[] getPlayers() {
        return new Integer[]{State.PLAYER_0, State.PLAYER_1, State.PLAYER_2};
    }

    @Override
    public Integer getPlayerBeginRound() {
        // The player who ordered the game, not the player leading the current trick.
        return mTender;
    }

    @Override
    public Integer getPlayer(LeadState s) {
        return s.getPlayerToMove();
    }

    @Override
    public List<MoveAction> getActions(LeadState s) {
        return s.getMoveActions();
    }

    @Override
    public LeadState getResult(LeadState s, MoveAction move) {
        // The search must never change the node it came from.
        LeadState ret = s.clone();
        ret.move(move);
        return ret;
    }

    @Override
    public boolean isTerminal(LeadState s) {
        return s.terminal;
    }

    @Override
    public double getUtility(LeadState s, Integer player) {
        return s.getUtility(player);
    }

    @Override
    public Collection<MoveAction> orderActions(LeadState s, List<MoveAction> actions) {
        return s.orderActions(actions);
    }

    @Override
    public short[] getUtility(LeadState state) {
        // This is the state's own array, not a copy. Callers must not modify it.
        return state.mPoints;
    }
}
