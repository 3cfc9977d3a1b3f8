package ru.belnotra.atlas.android.util;

import java.io.IOException;

/**
 * Интерфейс для чтения / записи поля.
 */
public interface Streaming {

  /**
   * Получить идентификатор версии данного класса.
   * @return версия 0-255.
   */
  byte getClassVersion();

  /**
   * Получить идентификатор данного класса.
   * @return идентификатор 0-255, его можно получить от суперкласса.
   */
  byte getClassId();

  /**
   * Прочитать данные из потока в соответствии со своими полями.
   * @param in - входной поток.
   * @throws IOException - ошибка работы с потоком.
   */
  void read(ArgsInputStream in) throws IOException;

  /**
   * Записать данные из своих полей в соответсвующий поток.
   * @param out - поток данных.
   * @throws IOException - ошибка работы с потоком.
   */
  void write(ArgsOutputStream out) throws IOException;
}
