/*
 * Holds one immutable set of seven values for an EmbeddingModel, where id and client are required
 * and the other five fields may be null. Values arrive through the constructor, or through the
 * nested Builder, whose build() checks the two required fields and then passes all seven to the
 * AutoValue_EmbeddingModel constructor. equals, hashCode and toString all read the same seven
 * fields in the same order. Adding a field therefore means changing the constructor, an accessor,
 * those three methods and the Builder together.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

@SuppressWarnings("all")
abstract class $AutoValue_EmbeddingModel extends EmbeddingModel {
  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * Throws NullPointerException for a null id or client. The other five values are stored as
   * given, null included, and only their references are kept.
   */
  $AutoValue_EmbeddingModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // id is checked before client, so a call with both null reports only "Null id".
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    if (client == null) {
      throw new NullPointerException("Null client");
    }
    this.client = client;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Override
  public String appID() {
    return appID;
  }

  @Override
  public ModelVersion modelVersion() {
    return modelVersion;
  }

  /**
   * Package-private, unlike the public accessors above, so only code in clarifai2.dto.model can
   * read the output info or the client.
   */
  @Override
  OutputInfo _outputInfo() {
    return _outputInfo;
  }

  @Override
  ClarifaiClient client() {
    return client;
  }

  @Override
  public String toString() {
    // Every field is included, the client too, and null fields print as "null" through string
    // concatenation.
    return "EmbeddingModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any EmbeddingModel can match, not only this class, because the other side is read through
    // its accessors. id and client use plain equals because the constructor forbids null there.
    // The five nullable fields match when both sides are null.
    if (o instanceof EmbeddingModel) {
      EmbeddingModel that = (EmbeddingModel) o;
      return (this.id.equals(that.id()))
          && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
          && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()))
          && ((this.appID == null) ? (that.appID() == null) : this.appID.equals(that.appID()))
          && ((this.modelVersion == null) ? (that.modelVersion() == null) : this.modelVersion.equals(that.modelVersion()))
          && ((this._outputInfo == null) ? (that._outputInfo() == null) : this._outputInfo.equals(that._outputInfo()))
          && (this.client.equals(that.client()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in declaration order: multiply by 1000003, then XOR the field's hash,
    // with null adding 0. For id "a" (hash 97), 1 * 1000003 = 1000003, and 1000003 ^ 97 = 999970.
    // Later multiplications overflow int and wrap. Because this uses the same fields as equals,
    // equal objects hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.appID == null) ? 0 : this.appID.hashCode();
    h *= 1000003;
    h ^= (this.modelVersion == null) ? 0 : this.modelVersion.hashCode();
    h *= 1000003;
    h ^= (this._outputInfo == null) ? 0 : this._outputInfo.hashCode();
    h *= 1000003;
    h ^= this.client.hashCode();
    return h;
  }

  /**
   * A mutable holder for the seven values. Each setter accepts anything, null included, and
   * returns this for chaining. Nothing is validated until build().
   */
  static final class Builder implements EmbeddingModel.Builder {
    private String id;
    private String name;
    private Date createdAt;
    private String appID;
    private ModelVersion modelVersion;
    private OutputInfo _outputInfo;
    private ClarifaiClient client;

    Builder() {
    }

    /**
     * Copies every field reference from source, so changing the builder and calling build() leaves
     * the original object untouched.
     */
    Builder(EmbeddingModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }

    @Override
    public EmbeddingModel.Builder id(String id) {
      this.id = id;
      return this;
    }

    @Override
    public EmbeddingModel.Builder name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public EmbeddingModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }

    @Override
    public EmbeddingModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }

    @Override
    public EmbeddingModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }

    @Override
    public EmbeddingModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }

    @Override
    public EmbeddingModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }

    @Override
    public EmbeddingModel build() {
      // Appends the name of each missing required property. With both id and client null, the
      // message reads "Missing required properties: id client".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.client == null) {
        missing += " client";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EmbeddingModel(
          this.id,
          this.name,
          this.createdAt,
          this.appID,
          this.modelVersion,
          this._outputInfo,
          this.client);
    }
  }

}
