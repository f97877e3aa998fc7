/*
 * Models a jointed figure as eight Node points in fixed-point coordinates of 1/256 pixel, together
 * with a set of Tracker parts that are updated alongside them. setup places the points on a grid
 * and loads the colours and joint lengths. updatePoints moves each point by its own forces.
 * applyConstraints pulls any joint outside its angle limits back onto the violated limit at a
 * fixed length, and draw renders lines and sprites from the resulting positions. jointTable,
 * angleLimits and jointScales share row indices. Integer trigonometry comes from lookup tables:
 * sin and cos take whole degrees and return values scaled by 1024, and atan2 returns 1/1024
 * radians.
 */
package app.figure;

import javax.microedition.lcdui.Graphics;

public final class Figure
{

  public int selectedPart = -1;
  /**
   * Selects which block of sprite frames is drawn: drawMarker uses frame characterType * 5 +
   * sector, and the subState 10 branch of draw uses animation characterType * 2 + 3. The
   * constructor sets it from its type; the default -1 would give negative frame indices.
   */
  public byte characterType = -1;
  
  
  //Figure variables
  public Node[] points;

  /**
   * Updated by updateParts and reset by setup, both of which walk the whole array.
   */
  public Tracker[] parts;

  /**
   * Each row describes one joint: column 0 is a reference point, column 1 the pivot, and column 2
   * the point that applyConstraints moves and draw connects to the pivot. Row i also selects
   * jointScales[i], angleLimits[i] and case i in drawSegment.
   */
  public int[][] jointTable = {
    { 
      1, 4, 6, 6
    }
    ,
    { 
      2, 5, 7, 7
    }
    ,
    { 
      4, 1, 0, 0
    }
    ,
    { 
      5, 2, 3, 3
    }
    ,
    { 
      2, 1, 4, 3
    }
  };

  /**
   * Passed to every Node.applyForces call in updatePoints; only the constructor sets it.
   */
  private int baseSize;
  
  /**
   * Distance, in 1/256 pixel units, at which applyConstraints places a corrected point from its
   * pivot. setup fills it from CavemanCanvas tables, so every entry stays zero until setup runs.
   */
  public int[] jointScales = {
    0, 0, 0, 0, 0
  };
  
  /**
   * Columns 2 and 3 are the lowest and highest allowed joint angle in whole degrees. The joint
   * angle is measured as the reference arm's direction minus the moved arm's direction, wrapped
   * into 0..360.
   */
  public int[][] angleLimits = {
    { 
      180, 190, 135, 225
    }
    ,
    { 
      180, 190, 135, 225
    }
    ,
    { 
      270, 270, 200, 330
    }
    ,
    { 
      90, 90, 30, 160
    }
    ,
    { 
      90, 90, 250, 290
    }
  };
  
  /**
   * Only records scale as baseSize and type as characterType; points and parts stay null until the
   * caller assigns them, so setup, updatePoints, updateParts and draw cannot run before that.
   */
  public Figure(int scale, int type)
  {
    this.baseSize = scale;
    this.characterType = (byte) type;
  }

  /**
   * Rows are processed in jointTable order, so a point moved by an earlier row is already in its
   * new place when a later row reads it; row 4, for example, moves point 4, which rows 0 and 2
   * read first.
   */
  public final void applyConstraints()
  {

    for (int i = 0; i < jointTable.length; i++)
    {       
      // Rows whose moved point is inactive are skipped, and that point keeps its position.
      if (!points[jointTable[i][2]].movable)
      {
        continue;
      }

      int x1 = points[jointTable[i][0]].x - points[jointTable[i][1]].x;
      int y1 = points[jointTable[i][0]].y - points[jointTable[i][1]].y;
      int x2 = points[jointTable[i][2]].x - points[jointTable[i][1]].x;
      int y2 = points[jointTable[i][2]].y - points[jointTable[i][1]].y;

      // Both directions become whole degrees: atan2 gives 1/1024 radians, toFixedAngle turns that
      // into 1/1024 degrees, and the shift drops the fraction.
      int angle1 = toFixedAngle(atan2(y1, x1)) >> 10;
      int angle2 = toFixedAngle(atan2(y2, x2)) >> 10;
      int angle = angle1 - angle2;

      // Each direction lies between about -90 and 270 degrees, so the difference stays within one
      // turn and a single correction brings it into 0..360.
      if (angle < 0)
      {
        angle += 360;
      }
      else if (angle > 360)
      {
        angle -= 360;
      }

      int scale = jointScales[i];

      int beta;
      
      // Out-of-range joints snap to the violated limit: with beta = 360 - limit, the new direction
      // is angle1 + beta, so angle1 minus it is -beta, which equals the limit modulo 360. For row
      // 2 (limits 200..330), an angle of 180 gives beta 160, and the joint ends at 200.
      if (angle < angleLimits[i][2])
      {
        beta = 360 - angleLimits[i][2];
      }
      else if (angle > angleLimits[i][3])
      {
        beta = 360 - angleLimits[i][3];
      }
      else
      {
        // Angles within the limits leave the point, and its distance from the pivot, unchanged.
        continue;
      }

      // Places the point at distance jointScales[i] from the pivot. scale is in 1/256 pixels and
      // cos and sin are scaled by 1024, so the product is shifted right by 10 to stay in 1/256
      // pixels. Because cos and sin return long, the multiplication is done in long before the
      // cast back to int.
      int newX = (int) (scale * cos(angle1 + beta) >> 10) + points[jointTable[i][1]].x;
      int newY = (int) (scale * sin(angle1 + beta) >> 10) + points[jointTable[i][1]].y;

      points[jointTable[i][2]].x = newX;
      points[jointTable[i][2]].y = newY;
    }

  }

  /**
   * Each point gets its forces applied with baseSize and is then integrated before the next point
   * is touched.
   */
  public final void updatePoints()
  {

    for (int i = 0; i < points.length; i++)
    {
      points[i].applyForces(baseSize);
      points[i].integrate();
    }

  }

  public final void updateParts()
  {
    for (int i = 0; i < parts.length; i++)
    {
      parts[i].update();
    }
  }

  public final int getSize()
  {
    // The larger of stepX and stepY, shifted into the same 1/256 pixel units as the point
    // positions; stepX 12 and stepY 20 give 20 << 8 = 5120.
    return (stepX > stepY ? stepX : stepY) << 8;
  }
  
  /**
   * Zeroes the point's accumulated force as it places the point; setup sets oldX and oldY
   * separately once all eight points are placed.
   */
  private void setPoint(int i, int x, int y) 
  {
    points[i].x = x;
    points[i].y = y;
    points[i].forceX = 0;
    points[i].forceY = 0;
  }
  
  /**
   * Scratch value shared by drawMarker and drawArms; each assigns it before reading it, so nothing
   * carries over between calls.
   */
  private int angle;
  public int shadowColor;
  public int lineColor;
  public int frontLineColor;
  public int backLineColor;
  /**
   * Width and height taken from the dimension tables in setup, in whole units before the << 8
   * applied by getSize.
   */
  public int stepX;
  public int stepY;
  public int highlightColor;
  public final void setup(int offsetX, int offsetY, int world, int[] bodyWidths,
          int[] bodyLengths, int[] limbLengths, int[] partDepths, int[] colorValues, int type)
  {
        
    // shapeIndex picks one entry per world and type pair, and each colour block of five values
    // starts at world * 10 + type * 5. World 1 and type 1 give shapeIndex 3 and colours from
    // indices 15 to 19. The two formulas give distinct entries only when type is 0 or 1.
    int shapeIndex = (world << 1) + type;

    //Colores y dimensiones de los "cuerpos"
    this.highlightColor = colorValues[world * 10 + type * 5];
    this.shadowColor = colorValues[world * 10 + type * 5 + 1];
    this.frontLineColor = colorValues[world * 10 + type * 5 + 2];
    this.backLineColor = colorValues[world * 10 + type * 5 + 3];
    this.lineColor = colorValues[world * 10 + type * 5 + 4];
    
    stepX = bodyWidths[shapeIndex];
    stepY = bodyLengths[shapeIndex];

    //Creación de los puntos
    setPoint(0, 0 + offsetX, 0 + offsetY);
    // Points are laid out on a grid in 1/256 pixel units: with f = limbLengths and d =
    // bodyWidths, the top row has x at 0, f, f + d and 2f + d. Addition binds tighter than <<,
    // so f + d is shifted as a whole: f 3 and d 10 put point 2 at 13 << 8 = 3328 plus offsetX. The
    // offsets are added unshifted, so they must already be in 1/256 pixels.
    setPoint(1, (limbLengths[shapeIndex] << 8) + offsetX, 0 + offsetY);
    setPoint(2, (limbLengths[shapeIndex] + bodyWidths[shapeIndex] << 8) + offsetX, 0 + offsetY);
    setPoint(3, (limbLengths[shapeIndex] * 2 + bodyWidths[shapeIndex] << 8) + offsetX, 0 + offsetY);
    // Points 4 and 5 sit below points 1 and 2 at bodyLengths, and points 6 and 7 sit below them
    // by a further partDepths.
    setPoint(4, (limbLengths[shapeIndex] << 8) + offsetX, (bodyLengths[shapeIndex] << 8) + offsetY);
    setPoint(5, (limbLengths[shapeIndex] + bodyWidths[shapeIndex] << 8) + offsetX, (bodyLengths[shapeIndex] << 8) + offsetY);
    setPoint(6, (limbLengths[shapeIndex] << 8) + offsetX, (partDepths[shapeIndex] + bodyLengths[shapeIndex] << 8) + offsetY);
    setPoint(7, (limbLengths[shapeIndex] + bodyWidths[shapeIndex] << 8) + offsetX, (partDepths[shapeIndex] + bodyLengths[shapeIndex] << 8) + offsetY);
    
    // Copying each position into oldX and oldY after placement makes every point's previous
    // position equal to its new one, so no offset from the earlier layout remains between the two.
    for (int i = 0; i < points.length; i++)
    {
      points[i].oldX = points[i].x;
      points[i].oldY = points[i].y;
    }
    
    for(int i = 0; i < parts.length; i ++)
      parts[i].resetLength();

    // Rows 0 and 1 hold their moved points at partDepths, rows 2 and 3 at limbLengths and row 4 at
    // bodyLengths. Each value is shifted into 1/256 pixels to match the positions.
    jointScales[0] = ((CavemanCanvas.partDepths[shapeIndex]) << 8);
    jointScales[1] = ((CavemanCanvas.partDepths[shapeIndex]) << 8);
    jointScales[2] = ((CavemanCanvas.limbLengths[shapeIndex]) << 8);
    jointScales[3] = ((CavemanCanvas.limbLengths[shapeIndex]) << 8);
    jointScales[4] = ((CavemanCanvas.bodyLengths[shapeIndex]) << 8);
    
  }

  //----------------------------------------------------Draw functions--------------------------------------------------------//
  //--------------------------------------------------------------------------------------------------------------------------//
  //--------------------------------------------------------------------------------------------------------------------------//
  
  private void drawMarker(Graphics g) 
  {
    // Direction from point 1 to point 2 with the y difference reversed, so upward on screen counts
    // as positive. The result is in 1/1024 radians, with 6432 as a full turn.
    angle = atan2(points[1].y - points[2].y, points[2].x - points[1].x);
        
    boolean mirror = false;

    // atan2 can return values down to about -1608, so negative results are lifted into the 0..6432
    // range.
    if (angle < 0)
    {
      angle += 6432;
    }
    else if (angle > 6432)
    {
      angle -= 6432;
    }

    // 402 is half of 804, which is one eighth of 6432, so the division below picks the nearest of
    // eight sectors instead of rounding down. For example, 700 becomes 1102 and lands in sector 1
    // rather than 0.
    angle += 402; //Rotacion para que guarde en 8

    if (angle > 6432)
    {
      angle -= 6432;
    }

    // With y reversed, sector 0 points right, 2 up, 4 left and 6 down.
    angle /= 804;
    
    // Sectors 5, 6 and 7 reuse the frames of sectors 3, 2 and 1, drawn mirrored, so only frames
    // 0..4 are used per characterType, matching the stride of 5 below.
    if (angle == 7)
    {
      angle = 1;
      mirror = true;
    }
    else if (angle == 6)
    {
      angle = 2;
      mirror = true;
    }
    else if (angle == 5)
    {
      angle = 3;
      mirror = true;
    }

    // The sprite is centred on the mean of points 1, 2, 4 and 5: summing four values and shifting
    // by 10 divides by 4 and by 256 at once, which gives pixels.
    CavemanCanvas.figureSprites[CavemanCanvas.worldIndex].drawFrame(g, characterType * 5 + angle,
                    (points[1].x + points[2].x + points[4].x + points[5].x) >> 10,
                    (points[1].y + points[2].y + points[4].y + points[5].y) >> 10, (byte) (mirror ? 1 : 0));
  }
  
  /**
   * Draws a short stroke at each hand point, 6 and 7, turned a quarter turn from the line that
   * runs from the hand to point 4 or point 5.
   */
  private void drawArms(Graphics g)
  {

    //Mano derecha
    angle = toFixedAngle(atan2(points[4].y - points[6].y, points[4].x - points[6].x)) >> 10;
    g.setColor(lineColor);

    int dx;
    int dy;

    // The right hand turns its direction back by 90 degrees; the left hand below turns forward by
    // 90, so each stroke sits on the opposite side of its own line.
    angle -= 90;

    // The angle starts between about -90 and 270 degrees, so one correction brings it into 0..359
    // before sin and cos.
    if (angle < 0)
    {
      angle += 360;
    }
    else if (angle >= 360)
    {
      angle -= 360;
    }

    // Positions are shifted down to whole pixels for drawing.
    dx = (points[6].x >> 8);
    dy = (points[6].y >> 8);

    // The stroke is 5 pixels long: cos and sin are scaled by 1024, so multiplying by 5 and
    // shifting by 10 yields at most 5. An angle of 0 gives newX = dx + 5 and newY = dy.
    int newX = (int) (dx + (cos(angle) * 5L >> 10));
    int newY = (int) (dy + (sin(angle) * 5L >> 10));

    // Four copies of the line, offset one pixel left and one pixel up, make the stroke two pixels
    // thick.
    g.drawLine(dx, dy, newX, newY);
    g.drawLine(dx - 1, dy, newX - 1, newY);
    g.drawLine(dx, dy - 1, newX, newY - 1);
    g.drawLine(dx - 1, dy - 1, newX - 1, newY - 1);

    //Mano izquierda
    angle = toFixedAngle(atan2(points[5].y - points[7].y, points[5].x - points[7].x)) >> 10;
    // Same steps as the right hand, using the line from point 7 to point 5 and the opposite
    // quarter turn.
    angle += 90;

    if (angle < 0)
    {
      angle += 360;
    }
    else if (angle >= 360)
    {
      angle -= 360;
    }

    dx = (points[7].x >> 8);
    dy = (points[7].y >> 8);

    newX = (int) (dx + (cos(angle) * 5L >> 10));
    newY = (int) (dy + (sin(angle) * 5L >> 10));

    g.drawLine(dx, dy, newX, newY);
    g.drawLine(dx - 1, dy, newX - 1, newY);
    g.drawLine(dx, dy - 1, newX, newY - 1);
    g.drawLine(dx - 1, dy - 1, newX - 1, newY - 1);

  }

  /**
   * sector is the jointTable row index: rows 0 and 1 use the front and back line colours, and rows
   * 2 and 3 use the highlight and shadow colours. Each drawn segment has three lines: c one pixel
   * up and to the side, c2 to the side at the base row, and c one pixel up on the centre line.
   */
  private void drawSegment(Graphics g, Node n1, Node n2, int sector)
  {
    int c = (sector <= 1) ? frontLineColor : highlightColor;
    int c2 = (sector <= 1) ? backLineColor : shadowColor;

    // Rows 0 and 2 put the side lines one pixel left, and rows 1 and 3 one pixel right. Any other
    // value, including row 4, returns without drawing anything.
    switch (sector)
    {
      case 0:
      case 2:

        g.setColor(c);
        g.drawLine((n1.x >> 8) - 1, (n1.y >> 8) - 1, (n2.x >> 8) - 1, (n2.y >> 8) - 1);
        g.setColor(c2);
        g.drawLine((n1.x >> 8) - 1, (n1.y >> 8), (n2.x >> 8) - 1, (n2.y >> 8));
        break;
      case 1:
      case 3:
        g.setColor(c);
        g.drawLine((n1.x >> 8) + 1, (n1.y >> 8) - 1, (n2.x >> 8) + 1, (n2.y >> 8) - 1);
        g.setColor(c2);
        g.drawLine((n1.x >> 8) + 1, (n1.y >> 8), (n2.x >> 8) + 1, (n2.y >> 8));
        break;
      default:
        return;
    }

    g.setColor(c);
    g.drawLine((n1.x >> 8), (n1.y >> 8) - 1, (n2.x >> 8), (n2.y >> 8) - 1);
  }

  public final void draw(Graphics g)
  {

    // Screen-pixel centre of points 1, 2, 4 and 5, computed the same way as the position
    // drawMarker uses.
    int x = (points[1].x + points[2].x + points[4].x + points[5].x) >> 10;
    int y = (points[1].y + points[2].y + points[4].y + points[5].y) >> 10;

    // Any subState other than 10 draws the jointed figure; subState 10 draws only a sprite
    // animation.
    if (CavemanCanvas.subState != 10)
    {

      // Arms and segments are drawn before the marker sprite, so the sprite covers them wherever
      // they overlap.
      drawArms(g);

      for (int i = 0; i < jointTable.length; i++)
      {
        drawSegment(g, points[jointTable[i][1]], points[jointTable[i][2]], i);
      }

      drawMarker(g);
      
      // When the centre is above the top edge, frame 0 of fireSprite is drawn at the centre's x
      // and at the HUD image's height, after which draw returns.
      if (y < 0)
      {
        g.setColor(0);
        CavemanCanvas.fireSprite.drawFrame(g, 0, x, CavemanCanvas.hudImage.getHeight(), (byte) 0x0);
        return;
      }
    }
    else
    {      
      // This shapeIndex is built from worldIndex and characterType, not from the world and type
      // passed to setup.
      int shapeIndex = (CavemanCanvas.worldIndex << 1) + this.characterType;

      // x is reduced by the per-shape part offset and by the sprite's frame offset, and y is moved
      // down by partDepths for the same shape.
      x -= CavemanCanvas.spriteOffsets[shapeIndex];
      x -= CavemanCanvas.figureSprites[CavemanCanvas.worldIndex].getFrameOffset(shapeIndex);

      // Animation index characterType * 2 + 3 is drawn, with CavemanCanvas.frameClock passed as its
      // time.
      CavemanCanvas.figureSprites[CavemanCanvas.worldIndex].drawAnimation(g, characterType * 2 + 3,
              CavemanCanvas.frameClock, x, y + CavemanCanvas.partDepths[shapeIndex], (byte) 0x0, true);

    }
  }

  //-----------------------------------------------------Aux functions---------------------------------------------------------//
  //--------------------------------------------------------------------------------------------------------------------------//
  //--------------------------------------------------------------------------------------------------------------------------//
  
  public static long sin(int angle)
  {
    // Takes whole degrees. Java's % keeps the sign of its left operand, so negative inputs come
    // out between -359 and -1 and are moved up by 360; for example, -30 becomes 330.
    int newAngle = (angle) % 360;

    if (newAngle < 0)
    {
      newAngle = 360 + newAngle;
    }

    if (newAngle > 360 || newAngle < 0)
    {
      System.out.println("Función seno incorrecta->");
    }

    // The table covers only 0..90 degrees, so other quadrants are folded onto it. 91..180 mirror
    // around 180 and stay positive; 181..270 subtract 180 and 271..359 mirror around 360, and both
    // of these are negated. sin(210) folds to index 30 with a negative sign.
    int negative = 1;

    if (newAngle > 90 && newAngle <= 180)
    {
      negative = 1;
      newAngle = 180 - newAngle;
    }
    else if (newAngle > 180 && newAngle <= 270)
    {
      negative = -1;
      newAngle = newAngle - 180;
    }
    else if (newAngle > 270 && newAngle <= 360)
    {
      negative = -1;
      newAngle = 360 - newAngle;
    }

    // Results range from -1024 to 1024, since the last table entry, for 90 degrees, is 1024.
    return negative * sineTable[newAngle];
  }

  public static long cos(int angle)
  {
    // Cosine is sine shifted by a quarter turn; sin reduces the sum modulo 360, so any int angle
    // short of overflow works.
    return sin(angle + 90);
  }

  private static int abs(int value)
  {
    return value > 0 ? value : -value;
  }

  /**
   * x is a tangent scaled by 1024, and shifting by 7 indexes the table in steps of one eighth: x =
   * 1024 (a tangent of 1) reads entry 8. Magnitudes at or beyond the last index use the last
   * entry.
   */
  private static int arcTan(int x)
  {

    int index = x >> 7;

    int b = abs(index) < arcTable.length - 1 ? arcTable[abs(index)] : arcTable[arcTable.length - 1];

    // Entries are looked up by magnitude, so the sign of x is restored afterwards.
    b = x < 0 ? -b : b;

    // Shifting right by 17 converts the table's scale into 1/1024 radians, the unit atan2 returns.
    return b >> (27 - 10);
  }

  // Converts an angle in 1/1024 radians to 1/1024 degrees
  private static int toFixedAngle(int angleRad)
  {
    // Multiplies before dividing to keep precision. Across atan2's output range of about -1608 to
    // 4824, the product stays within int; 4824 gives 1,778,319,360. A quarter turn, 1608, gives
    // 92160, which >> 10 is 90 degrees.
    return 368640 * angleRad / 6432;
  }

  // Result in 1/1024 radians; 6432 is a full turn
  private static int atan2(long y, long x)
  {

    // A vertical vector has no ratio to look up, so this returns a quarter turn (1608) when y is
    // zero or positive and three quarters (4824) when y is negative. x = 0 together with y = 0
    // also gives 1608.
    if (x == 0L)
    {
      return y >= 0L ? 1608 : 4824;
    }

    // The ratio is formed from magnitudes, with y shifted by 10 first, so arcTan receives a
    // non-negative tangent scaled by 1024. The shift is done on long, so a large y does not
    // overflow before the division.
    int data = arcTan((int) (absLong(y << 10) / absLong(x)));

    // The first-quadrant angle is moved into the correct quadrant: the left half-plane uses a half
    // turn (3216) minus or plus it, and the lower right is negated. Results therefore run from
    // about -1608 to 4824 and are not wrapped here, so callers wrap negative values themselves.
    if (x < 0L)
    {
      if (y >= 0L)
      {
        data = 3216 - data;
      }
      else
      {
        data = 3216 + data;
      }
    }
    else if (y < 0L)
    {
      data = -data;
    }

    return data;
  }

  private static long absLong(long value)
  {
    return value > 0L ? value : -value;
  }

  /**
   * Sine of whole degrees from 0 to 90, scaled by 1024; only sin reads it.
   */
  public static final long[] sineTable =
  {
    0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L, 212L, 230L, 247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L,
    383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L, 511L, 527L, 542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L,
    698L, 711L, 724L, 736L, 748L, 760L, 772L, 784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L,
    920L, 928L, 935L, 942L, 949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L, 1008L, 1011L, 1014L, 1016L,
    1018L, 1020L, 1021L, 1022L, 1023L, 1023L, 1024L
  };
  /**
   * Arctangent values read by arcTan, where index i stands for a tangent of i / 8; arcTan shifts
   * each entry right by 17 to get 1/1024 radians.
   */
  public static int[] arcTable =
  {
    0, 16690644, 32880479, 48153384, 62229728, 74973930, 86369256, 96479729, 105414357, 113300430, 120266517, 126433105, 131908340,
    136786835, 141150102, 145067754, 148598985, 151794041, 154695594, 157339936, 159758012, 161976285, 164017462, 165901096,
    167644085, 169261088, 170764865, 172166566, 173475966, 174701664, 175851253, 176931453, 177948234, 178906916, 179812249,
    180668491, 181479465, 182248612, 182979042, 183673564, 184334730, 184964856, 185566051, 186140241, 186689186, 187214497,
    187717654, 188200015, 188662833, 189107261, 189534365, 189945129, 190340468, 190721226, 191088191, 191442093, 191783613,
    192113386, 192432003, 192740018, 193037948, 193326278, 193605462, 193875925, 194138069, 194392269, 194638879, 194878233,
    195110644, 195336410, 195555809, 195769107, 195976553, 196178384, 196374824, 196566085, 196752369, 196933867, 197110760,
    197283221, 197451414, 197615494, 197775610, 197931905, 198084511, 198233559, 198379171, 198521464, 198660550, 198796535,
    198929523, 199059610, 199186891, 199311455, 199433388, 199552772, 199669686, 199784207, 199896405, 200006352, 200114114,
    200219756, 200323339, 200424923, 200524565, 200622320, 200718241, 200812379, 200904784, 200995502, 201084580, 201172061,
    201257988, 201342401, 201425341, 201506846, 201586952, 201665695, 201743110, 201819229, 201894086, 201967711, 202040133,
    202111384, 202181490, 202250478, 202318377, 202385210, 202451003, 202515780, 202579564, 202642378, 202704243, 202765182,
    202825215, 202884361, 202942641, 203000072, 203056674, 203112465, 203167461, 203221679, 203275136, 203327848, 203379830,
    203431098, 203481665, 203531546, 203580755, 203629305, 203677210, 203724483, 203771135, 203817178, 203862626, 203907488,
    203951777, 203995504, 204038678, 204081310, 204123411, 204164990, 204206058, 204246622, 204286693, 204326280, 204365390,
    204404033, 204442218, 204479951, 204517241, 204554097, 204590524, 204626532, 204662126, 204697315, 204732104, 204766501,
    204800513, 204834145, 204867404, 204900297, 204932829, 204965005, 204996833, 205028318, 205059464, 205090278, 205120765,
    205150929, 205180777, 205210313, 205239541, 205268468, 205297096, 205325431, 205353478, 205381241, 205408723, 205435930,
    205462865, 205489533, 205515937, 205542081, 205567969, 205593605, 205618993, 205644135, 205669037, 205693700, 205718129,
    205742326, 205766296, 205790041, 205813564, 205836869, 205859958, 205882835, 205905502, 205927962, 205950219, 205972274,
    205994131, 206015792, 206037260, 206058537, 206079627, 206100530, 206121251, 206141791, 206162152, 206182338, 206202349,
    206222189, 206241860, 206261363, 206280702, 206299877, 206318891, 206337747, 206356445, 206374989, 206393379, 206411618,
    206429708, 206447651, 206465447, 206483100, 206500610, 206517980, 206535211, 206552305, 206569264, 206586088, 206602781,
    206619342, 206635774, 206652079, 206668257, 206684310, 206700240, 206716048, 206731735, 206747304, 206762754, 206778088,
    206793307, 206808411, 206823404, 206838285, 206853055, 206867717, 206882271, 206896719, 206911061, 206925299, 206939434,
    206953467, 206967399, 206981231, 206994964, 207008600, 207022139, 207035583, 207048932, 207062188, 207075350, 207088421,
    207101402, 207114293, 207127094, 207139808, 207152435, 207164976, 207177432, 207189803, 207202090, 207214295, 207226418,
    207238460, 207250422, 207262305, 207274108, 207285834, 207297483, 207309056, 207320553, 207331975, 207343323, 207354597,
    207365799, 207376929, 207387987, 207398975, 207409893, 207420742, 207431522, 207442234, 207452879, 207463457, 207473969,
    207484416, 207494798, 207505115, 207515369, 207525560, 207535688, 207545754, 207555759, 207565704, 207575588, 207585412,
    207595177, 207604884, 207614532, 207624123, 207633657, 207643134, 207652556, 207661921, 207671232, 207680488, 207689690,
    207698838, 207707934, 207716976, 207725966, 207734905, 207743792, 207752628, 207761414, 207770150, 207778836, 207787473,
    207796061, 207804601, 207813092, 207821537, 207829934, 207838284, 207846588, 207854846, 207863059, 207871226, 207879348,
    207887426, 207895460, 207903450, 207911396, 207919300, 207927161, 207934979, 207942756, 207950491, 207958184, 207965836,
    207973448, 207981019, 207988551, 207996042, 208003495, 208010908, 208018282, 208025618, 208032915, 208040175, 208047397,
    208054582, 208061730, 208068841, 208075916, 208082954, 208089957, 208096923, 208103855, 208110751, 208117613, 208124440,
    208131233, 208137992, 208144717, 208151408, 208158067, 208164692, 208171284, 208177844, 208184372, 208190867, 208197331,
    208203763, 208210163, 208216533, 208222872, 208229180, 208235457, 208241704, 208247922, 208254109, 208260267, 208266395,
    208272495, 208278565, 208284606, 208290619, 208296604, 208302561, 208308489, 208314390, 208320263, 208326109, 208331928,
    208337719, 208343484, 208349222, 208354934, 208360620, 208366279, 208371913, 208377521, 208383103, 208388660, 208394192,
    208399699, 208405181, 208410638, 208416071, 208421479, 208426863, 208432223, 208437559, 208442872, 208448161, 208453427,
    208458669, 208463888, 208469085, 208474258, 208479409, 208484538, 208489644, 208494728, 208499789, 208504829, 208509848,
    208514844, 208519819, 208524773, 208529705, 208534617, 208539507, 208544377, 208549226, 208554055, 208558863, 208563651,
    208568418, 208573166, 208577894, 208582602, 208587290, 208591959, 208596608, 208601238, 208605849, 208610441, 208615014,
    208619568, 208624103, 208628620, 208633118, 208637598, 208642060, 208646504, 208650929, 208655337, 208659727, 208664099,
    208668454, 208672791, 208677111, 208681413, 208685699, 208689967, 208694218, 208698452, 208702670, 208706871, 208711055,
    208715223, 208719375, 208723510, 208727629, 208731732, 208735819, 208739890, 208743946, 208747985, 208752009, 208756018,
    208760011, 208763988, 208767951, 208771898, 208775830, 208779747, 208783649, 208787537, 208791409, 208795267, 208799111,
    208802940, 208806754, 208810554, 208814340, 208818112, 208821869, 208825613, 208829342, 208833058, 208836760, 208840448,
    208844123, 208847784, 208851432, 208855066, 208858687, 208862294, 208865889, 208869470, 208873038, 208876593, 208880136,
    208883665, 208887182, 208890686, 208894178, 208897657, 208901123, 208904577, 208908019, 208911448, 208914865, 208918270,
    208921663, 208925044, 208928413, 208931770, 208935115, 208938448, 208941770, 208945080, 208948378, 208951665, 208954940,
    208958204, 208961457, 208964698, 208967928, 208971147, 208974355, 208977552, 208980738, 208983913, 208987077, 208990230,
    208993372, 208996504, 208999624, 209002735, 209005835, 209008924, 209012003, 209015071, 209018129, 209021177, 209024214,
    209027242, 209030259, 209033266, 209036263, 209039250, 209042227, 209045194, 209048152, 209051099, 209054037, 209056965,
    209059884, 209062793, 209065692, 209068582, 209071462, 209074333, 209077195, 209080047, 209082890, 209085724, 209088549,
    209091364, 209094171, 209096968, 209099756, 209102536, 209105306, 209108068, 209110821, 209113564, 209116300, 209119026,
    209121744, 209124453, 209127154, 209129846, 209132529, 209135204, 209137871, 209140529, 209143179, 209145821, 209148454,
    209151079, 209153696, 209156305, 209158906, 209161498, 209164083, 209166660, 209169228, 209171789, 209174342, 209176887,
    209179424, 209181953, 209184475, 209186988, 209189495, 209191993, 209194484, 209196968, 209199443, 209201912, 209204373,
    209206826, 209209272, 209211711, 209214142, 209216566, 209218983, 209221393, 209223795, 209226190, 209228578, 209230959,
    209233333, 209235700, 209238059, 209240412, 209242758, 209245097, 209247429, 209249754, 209252073, 209254384, 209256689,
    209258987, 209261279, 209263563, 209265841, 209268113, 209270378, 209272636, 209274888, 209277133, 209279371, 209281604,
    209283830, 209286049, 209288262, 209290469, 209292669, 209294864, 209297051, 209299233, 209301409, 209303578, 209305741,
    209307898, 209310049, 209312194, 209314332, 209316465, 209318592, 209320713, 209322828, 209324936, 209327039, 209329137,
    209331228, 209333313, 209335393, 209337467, 209339535, 209341597, 209343654, 209345705, 209347751, 209349790, 209351824,
    209353853, 209355876, 209357893, 209359905, 209361912, 209363913, 209365908, 209367898, 209369883, 209371862, 209373836,
    209375804, 209377768, 209379726, 209381678, 209383626, 209385568, 209387505, 209389437, 209391363, 209393285, 209395201,
    209397112, 209399018, 209400919, 209402815, 209404706, 209406592, 209408473, 209410349, 209412220, 209414086, 209415948,
    209417804, 209419655, 209421502, 209423344, 209425181, 209427013, 209428840, 209430663, 209432481, 209434294, 209436102,
    209437906, 209439705, 209441500, 209443290, 209445075, 209446855, 209448631, 209450403, 209452170, 209453932, 209455690,
    209457444, 209459193, 209460937, 209462677, 209464413, 209466144, 209467871, 209469593, 209471311, 209473025, 209474735,
    209476440, 209478141, 209479837, 209481529, 209483218, 209484901, 209486581, 209488257, 209489928, 209491595, 209493258,
    209494917, 209496571, 209498222, 209499869, 209501511, 209503150, 209504784, 209506414, 209508041, 209509663, 209511281,
    209512896, 209514506, 209516113, 209517715, 209519314, 209520909, 209522500, 209524087, 209525670, 209527249, 209528825,
    209530396, 209531964, 209533528, 209535089, 209536645, 209538198, 209539747, 209541293, 209542835, 209544373, 209545907,
    209547438, 209548965, 209550488, 209552008, 209553524, 209555037, 209556546, 209558051, 209559553, 209561051, 209562546,
    209564037, 209565525, 209567010, 209568490, 209569968, 209571441, 209572912, 209574379, 209575842, 209577303, 209578759,
    209580213, 209581663, 209583109, 209584552, 209585992, 209587429, 209588862, 209590292, 209591719, 209593142, 209594562,
    209595979, 209597393, 209598803, 209600210, 209601614, 209603015, 209604413, 209605807, 209607198, 209608586, 209609971,
    209611353, 209612731, 209614107, 209615479, 209616848, 209618215, 209619578, 209620938, 209622295, 209623649, 209624999,
    209626347, 209627692, 209629034, 209630373, 209631709, 209633042, 209634372, 209635699, 209637023, 209638344, 209639662,
    209640977, 209642289, 209643599, 209644905, 209646209, 209647510, 209648808, 209650103, 209651395, 209652685, 209653971,
    209655255, 209656536, 209657814, 209659090, 209660362, 209661632, 209662899, 209664164, 209665426, 209666684, 209667941,
    209669194, 209670445, 209671693, 209672938, 209674181, 209675421, 209676658, 209677893, 209679125, 209680355, 209681581,
    209682806, 209684027, 209685246, 209686463, 209687676, 209688888, 209690096, 209691302, 209692506, 209693707, 209694906,
    209696101, 209697295, 209698486, 209699674, 209700860, 209702044, 209703224, 209704403, 209705579, 209706752, 209707924,
    209709092, 209710258, 209711422, 209712584, 209713743, 209714899, 209716053, 209717205, 209718354, 209719501, 209720646,
    209721788, 209722928, 209724066, 209725201, 209726334, 209727465, 209728593, 209729719, 209730843, 209731964, 209733083,
    209734200, 209735314, 209736427, 209737537, 209738644, 209739750, 209740853, 209741954, 209743053, 209744150, 209745244,
    209746336, 209747426, 209748514, 209749599, 209750683, 209751764, 209752843, 209753920
  };

  //Time
  private int timer = -1;
  /**
   * Cleared by tick when the timer runs out; nothing in this class sets it to true.
   */
  public boolean running = false;
  
  public final boolean isIdle()
  {
    // The timer is idle before start is first called and again once tick pushes it past 2000.
    return timer == -1;
  }
  
  public final void start()
  {
    timer = 0;
  }
  
  public final void tick()
  {
    // Advances by 40 per call. Starting from 0, the 51st tick reaches 2040 and returns to idle,
    // since 2000 itself is not past the limit. Ticking while idle counts up from -1 and also
    // returns to idle on the 51st call, at 2039.
    timer += 40;
    
    if(timer > 2000) 
    {
        timer = -1;
        running = false;
    }

  }
}
