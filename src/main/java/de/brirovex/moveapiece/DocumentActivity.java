/*
 * Shows a Markdown asset, parsed by MarkdownDocument, as a list of its headings, paragraphs,
 * bullets and verbatim blocks under a toolbar with the document's title: the help, the licences
 * and the privacy policy. Where the device speaks another language, document_english_only comes
 * first.
 */
package de.brirovex.moveapiece;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.brirovex.moveapiece.databinding.ActivityDocumentBinding;
import de.brirovex.moveapiece.docs.MarkdownDocument;
import de.brirovex.moveapiece.ui.SystemBars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DocumentActivity extends AppCompatActivity {
  public ActivityDocumentBinding binding;
  public MarkdownDocument document;
  /** The blocks shown, in order. */
  public final List<MarkdownDocument.Block> blocks = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityDocumentBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    SystemBars.applyToolbarScreen(this, binding.toolbar, binding.screenContent);
    setSupportActionBar(binding.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // An asset that cannot be read becomes empty text, so the screen still opens with the title
    // from the intent and whatever the parser makes of the empty text.
    document = MarkdownDocument.parse(asset(getIntent().getStringExtra("asset")), getIntent().getStringExtra("title"));
    getSupportActionBar().setTitle(document.title());
    // Only the language code is compared, so any English locale, whatever its country, skips the
    // notice; otherwise the notice goes in first and sits at position 0, above the document's own
    // blocks.
    if (!Locale.getDefault().getLanguage().equals("en")) {
      blocks.add(new MarkdownDocument.Block(MarkdownDocument.BlockType.PARAGRAPH,
          List.of(new MarkdownDocument.Span(getString(R.string.document_english_only), false, true, false))));
    }
    // The adapter is never notified of changes, so the list must be complete before the adapter is
    // attached below.
    blocks.addAll(document.blocks());
    binding.screenContent.setLayoutManager(new LinearLayoutManager(this));
    binding.screenContent.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Padding is in raw pixels: 32 on the left and right, 12 on the top and bottom.
        view.setPadding(32, 12, 32, 12);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the plain
        // TextView.
        return new RecyclerView.ViewHolder(view) {};
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(text(blocks.get(position)));
      }

      @Override
      public int getItemCount() {
        return blocks.size();
      }
    });
  }

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  /** The asset's text, empty where it cannot be read. */
  private String asset(String path) {
    try (InputStream in = getAssets().open(path)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Bytes are collected until read returns no more data; decoding waits until everything is
      // read, so a UTF-8 character split across two 8192-byte chunks still decodes whole.
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) out.write(buffer, 0, n);
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (IOException e) {
      return "";
    }
  }

  /** A block's text in its spans' styles: headings larger and bold, bullets after a dot, verbatim text in monospace. */
  public static CharSequence text(MarkdownDocument.Block block) {
    SpannableStringBuilder text = new SpannableStringBuilder();
    // The bullet prefix goes in first, so the first span starts at offset 2 and the prefix itself
    // stays unstyled.
    if (block.type() == MarkdownDocument.BlockType.BULLET) text.append("• ");
    for (MarkdownDocument.Span span : block.spans()) {
      // The start offset is taken before appending, so each style covers only this span's own
      // text.
      int start = text.length();
      text.append(span.text());
      if (span.bold()) text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), 0);
      if (span.italic()) text.setSpan(new StyleSpan(Typeface.ITALIC), start, text.length(), 0);
      // In a verbatim block, every span is monospace even where its code flag is off.
      if (span.code() || block.type() == MarkdownDocument.BlockType.VERBATIM) {
        text.setSpan(new TypefaceSpan("monospace"), start, text.length(), 0);
      }
    }
    // Heading styles run from 0 to the final length, so they also cover text from earlier spans; a
    // four-character heading gets bold and 1.3× size over offsets 0 to 4.
    if (block.type() == MarkdownDocument.BlockType.HEADING) {
      text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
      text.setSpan(new RelativeSizeSpan(1.3f), 0, text.length(), 0);
    }
    return text;
  }
}
