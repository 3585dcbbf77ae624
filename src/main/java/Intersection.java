import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Board vertex with up to three roads and three hexes. scores and distances hold four entries, so
 * player ids must be 0 to 3.
 */
public final class Intersection
{
   private Unit owner = null;
   private final ScreenSlot[] roads = new ScreenSlot[3];
   private final Card[] hexes = new Card[3];
   private int port = -1;
   private boolean city = false;
   private int row = -1;
   private int col = -1;
   private int corner = -1;
   private final int[] scores = new int[4];
   private final int[] distances = new int[4];
   public int index = -1;
   public Intersection next = null;
   
   public final void setRoad(ScreenSlot slot, int index)
   {
      this.roads[index] = slot;
   }

   public final int getRow()
   {
      return this.row;
   }
   
   public final int getCol()
   {
      return this.col;
   }
   
   public final int getCorner()
   {
      return this.corner;
   }
   
   public final int getPort()
   {
      return this.port;
   }
   
   public final void setPort(int type)
   {
      this.port = type;
   }
   
   public final boolean isCity()
   {
      return this.city;
   }
   
   public final void setCity()
   {
      this.city = true;
   }
   
   public final void setHex(Card hex, int index)
   {
      this.hexes[index] = hex;
      this.updateLocation();
   }
      
   public final ScreenSlot getRoad(int index)
   {
      return this.roads[index];
   }
   
   /**
    * Returns null when no road joins this vertex to endpoint.
    */
   public final ScreenSlot roadTo(Intersection endpoint)
   {
      for (int i = 0; i < 3; i++)
      {
         ScreenSlot r;
         if ((r = this.roads[i]) != null)
         {
            if (r.getOtherEnd(this) == endpoint) return r;
         }
      }
      return null;
   }
   
   /**
    * Get the hex touching this corner at the given index.
    * @param index an index
    * @return the hex stored at that index, or null
    */
   public final Card getHex(int index)
   {
      return this.hexes[index];
   }
   
   /**
    * Returns true if the vertex is ready to settle, i.e. it is possible to
    * build a settlement or city at this vertex. Returns false if this vertex is
    * occupied or is adjacent to a vertex with a building on it (i.e.
    * off-limits)
    * 
    * @return true if the vertex is ready to settle, false otherwise
    */
   public final boolean canSettle()
   {
      for (int i = 0; i < 3; i++)
      {
         ScreenSlot slot;
         if ((slot = this.roads[i]) != null)
         {
            if (slot.getOtherEnd(this).hasBuilding()) return false;
         }
      }
      return this.hasBuilding()? false : true;
   }
   
   /**
    * Get whether this vertex is has a city or a settlement
    * @return true if a city or settlement is present
    */
   public final boolean hasBuilding()
   {
      if (this.owner != null) return true;
      return false;
   }

   /**
    * Returns the owner of the settlement or city at this vertex, or <strong>null</strong> if
    * this vertex is empty
    * @return the owner of the building at this vertex
    */
   public final Unit getOwner()
   {
      return this.owner;
   }
      
   /**
    * Sets a city or settlement at this vertex
    * @param owner the owner of the building
    */
   public final void setOwner(Unit owner)
   {
      this.owner = owner;
   }
      
   /**
    * Fix up the row, col, and corner information from the first hex set.
    */
   public final void updateLocation()
   {
      // Location comes from the first hex that lists this vertex among its six corners. If no hex
      // matches, row and col come from the last non-null hex and corner stays unchanged.
      for (int i = 0; i < this.hexes.length; i++)
      {
         Card h;
         if ((h = this.hexes[i]) != null)
         {
            this.row = h.row;
            this.col = h.col;
            for (int loc = 0; loc < 6; loc++)
            {
               if (this == h.getVertex(loc))
               {
                  this.corner = loc;
                  return;
               }
            }
         }
      }
   }
      
   /**
    * Returns a string representation of this intersection
    */
   public final String toString()
   {
      return "Intersection (col: " + this.col + " row: " + this.row
            + " corner: " + this.corner + ")";
   }

   public final int getResourceYield()
   {
      int weight = 0;
      Card h;
      for (int i = 0; i < this.hexes.length; i++)
      {
         if ((h = this.hexes[i]) != null)
         {
            // Only hex types 0 to 4 add to the weight, each by the dice weight of that hex's
            // number.
            if (h.type >= 0 && h.type < 5) weight += GameState.diceSumWeights[h.getNumber()];
         }
      }
      return weight;
   }
   
   public final int getScore(int id)
   {
      return this.scores[id];
   }
   
   public final void setScore(int id, int score)
   {
      this.scores[id] = score;
   }
   
   /**
    * The base score is the player's resource weight times the dice weight, summed over adjacent
    * hexes with type of at least 0. A port adds a bonus only while placing and only if the player
    * lacks that port. Example: yield 6, maxRes 4 and port 2 give 6*4/2 = 12, or 24/3 = 8 if the
    * player already has harbour 5. Division truncates.
    */
   public final void computeScore(Unit player, boolean placing)
   {
      int[] resources = player.getResourceWeights();
      int maxRes = 0;
      for (int k = 0; k < resources.length; k++)
      {
         maxRes = Math.max(maxRes, resources[k]);
      }
      int score = 0;
      for (int k = 0; k < 3; k++) {
         if (this.hexes[k] != null && this.hexes[k].type >= 0) {
            score += resources[this.hexes[k].type] * GameState.diceSumWeights[this.hexes[k].getNumber()];
         }
      }
      if (placing && this.port > -1 && !player.hasHarbour(this.port)) {
         if (this.port < 5) {
            if (player.hasHarbour(5)) {
               score += player.getYields()[this.port] * maxRes / 3; } else
            {
               score += player.getYields()[this.port] * maxRes / 2;
            }
         }
         else {
            for (int k = 0; k < 5; k++) {
               if (!player.hasHarbour(k))
               {
                  score += player.getYields()[k] * maxRes / 4;
               }
            }
         }
      }
      setScore(player.getId(), score);
   }
   
   public final int getDistance(int i)
   {
      return distances[i];
   }
   
   /**
    * A reachable vertex gets 0. Otherwise this follows the next links from each reachable node
    * until the link points at this vertex, keeping the smallest count; 999 means none was found. A
    * chain node→a→this counts 2. A distance of 1 cannot be beaten, so the loop stops there.
    */
   public final void computeDistance(Unit player)
   {
      Vector reachable = HexBoard.reachableVertices(player);
      if (reachable.contains(this))
      {
         //reachable
         setDistance(player.getId(), 0);
         return;
      }
      int dist = 999;
      for (int k = 0; k < reachable.size(); k++)
      {
         Intersection node = (Intersection) reachable.elementAt(k);
         int curDist = 0;
         Intersection last = this;
         if (node.next != null)
         {
            Intersection prev = node;
            while (prev.next != last)
            {
               curDist++;
               prev = prev.next;
            }
            curDist++;
         }
         if (curDist > 0)
         {
            dist = Math.min(curDist, dist);
            if (dist == 1) break;
         }
      }
      setDistance(player.getId(), dist);
   }
   
   private void setDistance(int id, int dist)
   {
      distances[id] = dist;
   }
   
   /**
    * Creates a state-reflecting message and sends it to a DataOutputStream
    * 
    * @param out
    *           the stream to write to
    * @throws IOException
    *            if the stream could not be written to
    */
   public final void write(DataOutputStream out) throws IOException
   {
      // Only the location is written, each value as one byte, so the reader must find the vertex
      // by row, col and corner.
      out.writeByte(this.row);
      out.writeByte(this.col);
      out.writeByte(this.corner);
   }

}
