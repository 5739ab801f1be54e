/*
 * Scores a QR code ByteMatrix under four penalty rules: runs of five or more equal cells, 2x2
 * single-color blocks, 1011101 finder-like sequences beside four light cells, and the dark/light
 * balance. Each penalty method reads the backing array directly, treats 1 as dark and returns a
 * weighted int, with no shared state between calls. shouldFlipForMask gives the per-cell inversion
 * test for mask patterns 0 to 7.
 */
package com.galtevik.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskPenalty{
  
  static int penaltyRuns(ByteMatrix matrix){
    // Rows and columns are scored in separate passes and added, so a cell can count once in a
    // horizontal run and again in a vertical one.
    return penaltyRunsAlong(matrix, true) + penaltyRunsAlong(matrix, false);
  }

  private static int penaltyRunsAlong(ByteMatrix matrix, boolean horizontal){
    int outerCount = horizontal ? matrix.getHeight() : matrix.getWidth();
    int innerCount = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] bits = matrix.getArray();
    int totalPenalty = 0;
    for(int outer = 0; outer < outerCount; ++outer){
      int runLength = 0;
      // -1 matches neither 0 nor 1, so the first cell of each line always opens a fresh run of
      // length 1.
      byte runLevel = -1;
      for(int inner = 0; inner < innerCount; ++inner){
        byte value = horizontal ? bits[outer][inner] : bits[inner][outer];
        if(value == runLevel){
          ++runLength;
        } else{
          if(runLength >= 5){
            // A run scores 3 at length 5 plus 1 per extra cell; a run of 7 adds 7 - 5 + 3 = 5.
            totalPenalty += runLength - 5 + 3;
          }
          runLength = 1;
          runLevel = value;
        }
      }
      // The else branch scores a run only when a different value breaks it, so a run reaching the
      // line's end is scored here.
      if(runLength >= 5){
        totalPenalty += runLength - 5 + 3;
      }
    }
    return totalPenalty;
  }

  static boolean shouldFlipForMask(int maskPattern, int x, int y){
    int sum;
    switch(maskPattern){
      case 0:
        sum = x + y;
        return (sum & 0x1) == 0;
      case 1:
        return (y & 0x1) == 0;
      case 2:
        return x % 3 == 0;
      case 3:
        sum = x + y;
        return sum % 3 == 0;
      case 4:
        sum = x / 3 + y / 2;
        return (sum & 0x1) == 0;
      case 5:
        sum = x * y;
        // True only where x*y is divisible by both 2 and 3; x=2, y=3 gives 6, so 0 + 0 == 0 and
        // the cell flips.
        return (sum & 0x1) + sum % 3 == 0;
      case 6:
        sum = x * y;
        // Addition binds tighter than &, so this is the parity of (x*y mod 2) + (x*y mod 3); x=1,
        // y=1 gives 1 + 1 = 2, which is even, so it flips.
        return ((sum & 0x1) + sum % 3 & 0x1) == 0;
      case 7:
        sum = x * y;
        // Parsed as ((x*y mod 3) + ((x+y) & 1)) & 1; x=1, y=2 gives 2 + 1 = 3, which is odd, so no
        // flip.
        return (sum % 3 + (x + y & 0x1) & 0x1) == 0;
    }
    throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
  }

  private static boolean isRowRangeClear(byte[] rowBits, int from, int to){
    // The range is half-open and clamped to the row, so a window past either edge counts as light;
    // at x=0 the range -4..0 is empty and returns true.
    from = Math.max(from, 0);
    to = Math.min(to, rowBits.length);
    for(int i = from; i < to; ++i){
      if(rowBits[i] == 1){
        return false;
      }
    }
    return true;
  }

  private static boolean isColumnRangeClear(byte[][] bits, int column, int from, int to){
    from = Math.max(from, 0);
    to = Math.min(to, bits.length);
    for(int i = from; i < to; ++i){
      if(bits[i][column] == 1){
        return false;
      }
    }
    return true;
  }

  static int penaltyBlocks(ByteMatrix matrix){
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    for(int y = 0; y < height - 1; ++y){
      byte[] currentRow = array[y];
      for(int x = 0; x < width - 1; ++x){
        int value = currentRow[x];
        // Overlapping squares each count, so a 3x3 area of one color holds four blocks and scores
        // 12.
        if(value == currentRow[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]){
          ++penalty;
        }
      }
    }
    return penalty * 3;
  }

  static int penaltyFinderPatterns(ByteMatrix matrix){
    byte[][] bits = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int penalty = 0;
    for(int y = 0; y < height; ++y){
      for(int x = 0; x < width; ++x){
        byte[] rowArray = bits[y];
        // A match needs 1011101 starting at x plus four light cells on at least one side, checked
        // through the clamped range helpers; each hit, horizontal or vertical, adds 40.
        if(x + 6 < width && rowArray[x] == 1 && rowArray[x + 1] == 0 && rowArray[x + 2] == 1 && rowArray[x + 3] == 1 && rowArray[x + 4] == 1 && rowArray[x + 5] == 0 && rowArray[x + 6] == 1 && (isRowRangeClear(rowArray, x - 4, x) || isRowRangeClear(rowArray, x + 7, x + 11))){
          ++penalty;
        }
        if(y + 6 < height && bits[y][x] == 1 && bits[y + 1][x] == 0 && bits[y + 2][x] == 1 && bits[y + 3][x] == 1 && bits[y + 4][x] == 1 && bits[y + 5][x] == 0 && bits[y + 6][x] == 1 && (isColumnRangeClear(bits, x, y - 4, y) || isColumnRangeClear(bits, x, y + 7, y + 11))){
          ++penalty;
        }
      }
    }
    return penalty * 40;
  }

  static int penaltyBalance(ByteMatrix matrix){
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    int darkCount = 0;
    for(int y = 0; y < height; ++y){
      byte[] row = array[y];
      for(int x = 0; x < width; ++x){
        if(row[x] == 1){
          ++darkCount;
        }
      }
    }
    int totalCells = matrix.getHeight() * matrix.getWidth();
    int sixtyPercentDiff = Math.abs((darkCount << 1) - totalCells);
    // |2*dark - total| * 10 / total is the distance from 50% dark in whole 5% steps, rounded down
    // before the final *10; 265 dark of 441 gives 89 * 10 / 441 = 2, so 20. An empty matrix
    // divides by zero and throws ArithmeticException.
    return sixtyPercentDiff * 10 / totalCells * 10;
  }
}
