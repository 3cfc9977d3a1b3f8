package ru.belnotra.atlas.android.game.thousand.hints;

import android.content.Context;

import java.io.IOException;

import ru.belnotra.atlas.android.game.thousand.TPlayMechanics;
import ru.belnotra.atlas.android.util.ArgsInputStream;
import ru.belnotra.atlas.android.util.ArgsOutputStream;
import ru.belnotra.atlas.android.util.Streaming;

/**
 * Подсказка текущей фазы "Тысячи". Хранится в GameSpace, поэтому у каждого подкласса свой
 * идентификатор класса и конструктор без аргументов.
 */
public abstract class GameHint implements Streaming {
    /**
     * Version of the stream format for all hints: none of the subclasses shown overrides
     * getClassVersion.
     */
    public static final byte serialVersionUID = 1;

    /**
     * Результат подсказки: текст и карты, которые нужно выделить.
     */
    public static final class Result {
        public CharSequence text;
        /**
         * Null when the hint highlights no cards.
         */
        public int[] packs;

        public Result(CharSequence text, int[] packs) {
            this.text = text;
            this.packs = packs;
        }
    }

    /**
     * Вычисляет подсказку (в фоновом потоке); null, если её не удалось получить.
     */
    public abstract Result execute(Context context, TPlayMechanics pm);

    @Override
    public byte getClassId() {
        // Every concrete hint shown overrides this with its own id.
        return 0x73;
    }

    @Override
    public byte getClassVersion() {
        return serialVersionUID;
    }

    @Override
    public void write(ArgsOutputStream out) throws IOException {
    }

    @Override
    public void read(ArgsInputStream in) throws IOException {
    }
}
