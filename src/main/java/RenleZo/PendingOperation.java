/*
 * Holds one deferred call to a SheetWriter. Each queue method records an operation code from 1 to
 * 5 together with its arguments, and run later performs that call under the writer's lock. Only
 * one call fits at a time: queuing again before run replaces the code and overwrites shared fields
 * such as index, varNumber and data. isIdle reports whether nothing is pending.
 */
package RenleZo;

class PendingOperation
{
  private SheetWriter target;
  private Object lock;
  private int operation;
  private int index;
  private int sheetNumber;
  private int rowCount;
  String columnId;
  int crc;
  byte[] data;
  boolean lastChunk;
  boolean fullLongVar;
  String text;
  int textCrc;
  int varNumber;
  String varText;

  PendingOperation(SheetWriter target)
  {
    this.target = target;
    // run synchronizes on this same lock object taken from the writer.
    this.lock = target.lock;
  }

  void queueStartVariable(int varNum, int shtNum, int numRows, int shtVarNum)
  {
    this.operation = 1;
    this.index = varNum;
    this.sheetNumber = shtNum;
    this.rowCount = numRows;
    this.varNumber = shtVarNum;
  }

  void queueChunk(int shtNum, String colId, int crc, byte[] data, boolean varIsLastChunk, boolean isFullLongVar)
  {
    this.operation = 2;
    this.index = shtNum;
    this.columnId = colId;
    this.crc = crc;
    this.data = data;
    this.lastChunk = varIsLastChunk;
    this.fullLongVar = isFullLongVar;
  }

  void queueText(String data, int crc, int varNum)
  {
    this.operation = 3;
    this.text = data;
    this.textCrc = crc;
    this.varNumber = varNum;
  }

  void queueVariable(String data, int varNum)
  {
    this.operation = 4;
    this.varText = data;
    this.varNumber = varNum;
  }

  void queueLongChunk(int shtNum, String colId, int crc, byte[] data, boolean varIsLastChunk, boolean isFullLongVar)
  {
    this.operation = 5;
    this.index = shtNum;
    this.columnId = colId;
    this.crc = crc;
    this.data = data;
    this.lastChunk = varIsLastChunk;
    this.fullLongVar = isFullLongVar;
  }

  void run()
  {
    synchronized (this.lock) {
      int opType = this.operation;

      // The code is cleared before dispatch, so isIdle is true once run has taken the operation,
      // and a second run with nothing newly queued does nothing.
      this.operation = 0;
      switch (opType) {
      case 1:
        this.target.startVariable(this.index, this.sheetNumber, this.rowCount, this.varNumber);
        break;
      case 2:
        this.target.writeChunk(this.index, this.columnId, this.crc, this.data, this.lastChunk, this.fullLongVar);
        break;
      case 3:
        this.target.writeText(this.text, this.textCrc, this.varNumber);
        break;
      case 4:
        this.target.writeVariable(this.varText, this.varNumber);
        break;
      case 5:
        this.target.writeLongChunk(this.index, this.columnId, this.crc, this.data, this.lastChunk, this.fullLongVar);
        break;
      default:
        break;
      }
      // Signals the lock after every run, even when nothing was pending.
      CollectionUtils.signal(this.lock);
    }
  }

  boolean isIdle() {
    return this.operation == 0;
  }
}
