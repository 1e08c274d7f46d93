package syrenia.ws.util.sample;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;

import syrenia.ws.util.YahooResource;

@Path("items")
public class ItemResource extends YahooResource {
  public static final Map<String, Item> ITEMS = new ConcurrentHashMap<String, Item>();

  @GET
  @Path("{name}")
  public Item get(@PathParam("name") String name) {
    Item item = ITEMS.get(name);
    if (item == null) {
      throw new WebApplicationException(404);
    }
    return complete(item);
  }

  @POST
  @Consumes({"application/xml", "application/json"})
  public Item create(Item item) {
    item.setUpdated(new Date(1700000000000L));
    ITEMS.put(item.getName(), item);
    return complete(item);
  }
}
