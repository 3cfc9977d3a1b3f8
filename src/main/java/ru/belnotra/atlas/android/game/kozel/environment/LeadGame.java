/*
 * Adapts LeadState to the CardGame search interface for players 0–3. The search asks it for
 * actions, results, terminal tests and utilities. getResult clones the state and applies the move
 * to the copy, so the input state is untouched and branches can be explored from it.
 */
package ru.belnotra.atlas.android.game.kozel.environment;

import java.util.Collection;
import java.util.List;

import ru.belnotra.atlas.android.aima.environment.MoveAction;
import ru.belnotra.atlas.android.aima.scan.CardGame;

public class LeadGame implements CardGame<LeadState, MoveAction, Integer> {

    /**
     * Built once by the constructor and returned as-is, so moves should be applied through
     * getResult rather than directly on this object.
     */
    LeadState initialState;
    
    /**
     * @param player player to move
     */
    public LeadGame(Contract contract, byte[] board, byte[] trump, int deltaRow, int round,
            int player, int move, int playerBeginRound, int numCardDrawing) {

        initialState = new LeadState(contract, board, trump, deltaRow, round, player, move, playerBeginRound, numCardDrawing);
    }

    @Override
    public LeadState getInitialState() {
        return initialState;
    }

    @Override
    public Integer[] getPlayers() {
        return new Integer[]{0, 1, 2, 3};
    }
    
    @Override
    public Integer getPlayerBeginRound() {
        return 0;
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
        LeadState ret = s.clone();

        ret.move(move);

        return ret;
    }

    @Override
    public boolean isTerminal(LeadState s) {
        return s.terminal;
    }

    /**
     * LeadState returns -1 for a state that is not terminal; that marker is turned into an
     * IllegalArgumentException here instead of being passed on as a score.
     */
    @Override
    public double getUtility(LeadState s, Integer player) {
        double ret = s.getUtility(player);

        if (ret == -1d)
            throw new IllegalArgumentException("State is not terminal.");

        return ret;
    }

    @Override
    public Collection<MoveAction> orderActions(LeadState s, List<MoveAction> actions) {
        return s.orderActions(actions);
    }

    /**
     * Returns the state's own mPoints array, not a copy. LeadState.clone copies that array, so
     * each branch holds separate points.
     */
    @Override
    public short[] getUtility(LeadState state) {
        return state.mPoints;
    }
}
