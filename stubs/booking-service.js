// Stand-in for the hotel booking service (booking.hotelapp.example), which can't be had here.
// It answers every endpoint the app calls from the hotels in booking-data.json and the bookings
// and members recorded while it runs (kept in memory). Images under /lib/ are plain placeholder
// PNGs. The card payment gateway (pay.hotelapp.example) and the member sign-in page are billing
// and sign-in services: they only answer a page saying nothing was paid or signed in.
// Settings: STUB_PORT (443), STUB_RUN (keystore folder, ./run), STUB_PASSWORD (changeit).
'use strict';
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const zlib = require('zlib');

const hotels = JSON.parse(fs.readFileSync(path.join(__dirname, 'booking-data.json'), 'utf8'));
const bookings = [];
const members = [];
const HOUR = 3600 * 1000;
const WIB = 7 * HOUR;

// Dates travel as dd/MM/yyyy; a night is a day number since the epoch.
function parseDay(text) {
  const m = /^(\d{2})\/(\d{2})\/(\d{4})$/.exec(text || '');
  return m ? Date.UTC(+m[3], +m[2] - 1, +m[1]) / (24 * HOUR) : null;
}
const pad = (n, w = 2) => String(n).padStart(w, '0');
function formatDay(day) {
  const d = new Date(day * 24 * HOUR);
  return `${pad(d.getUTCDate())}/${pad(d.getUTCMonth() + 1)}/${d.getUTCFullYear()}`;
}
function formatWib(ms) {
  const d = new Date(ms + WIB);
  return `${d.getUTCFullYear()}-${pad(d.getUTCMonth() + 1)}-${pad(d.getUTCDate())} ${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}`;
}

// Friday and Saturday nights take the weekend rate; the discount is a whole percentage.
function nightPrice(room, day) {
  const weekday = new Date(day * 24 * HOUR).getUTCDay();
  const before = weekday === 5 || weekday === 6 ? room.harga_weekend : room.harga_weekday;
  return {before, after: Math.round(before * (100 - room.disc) / 100)};
}

// A booking waiting for payment is cancelled once its deadline has passed.
function refreshStatus(b) {
  if (b.status_booking === 'menunggu pembayaran' && Date.now() > b.batas) b.status_booking = 'dibatalkan';
  return b.status_booking;
}

// Rooms of the type left on every night from check-in to the night before check-out.
function roomsLeft(keyid, room, checkin, checkout) {
  let left = room.jumlah;
  for (let day = checkin; day < checkout; day++) {
    let taken = 0;
    for (const b of bookings) {
      if (b.keyid === keyid && b.kode_jenis === room.kode_jenis && refreshStatus(b) !== 'dibatalkan'
          && b.checkin <= day && day < b.checkout) taken += b.jml_room;
    }
    left = Math.min(left, room.jumlah - taken);
  }
  return left;
}

const failed = (msg) => ({status: 'failed', msg});
const success = (msg) => ({status: 'success', msg});

function cipher(decrypt, keyid, data) {
  const iv64 = Buffer.from(keyid).toString('base64').replace(/\+/g, '-').replace(/\//g, '_');
  const key = crypto.createHash('sha256').update(keyid).digest();
  const iv = crypto.createHash('sha256').update(iv64).digest().subarray(0, 16);
  if (decrypt) {
    const d = crypto.createDecipheriv('aes-256-cbc', key, iv);
    return Buffer.concat([d.update(Buffer.from(data, 'base64')), d.final()]).toString('utf8');
  }
  const c = crypto.createCipheriv('aes-256-cbc', key, iv);
  return Buffer.concat([c.update(data, 'utf8'), c.final()]).toString('base64');
}

function recordBooking(keyid, hotel, form, method) {
  let order;
  try {
    order = JSON.parse(form.dataorder || '');
  } catch (e) {
    return failed('The order could not be read');
  }
  const room = hotel.rooms.find((r) => r.kode_jenis === order.kode_jenis);
  const checkin = parseDay(order.tgl_checkin), checkout = parseDay(order.tgl_checkout);
  const jml = parseInt(order.jml_room, 10);
  if (!room) return failed('Unknown room type');
  if (checkin === null || checkout === null || checkout <= checkin) return failed('Check-out must be after check-in');
  if (!(jml > 0) || !order.nama_pemesan || !order.email_pemesan) return failed('The order is incomplete');
  if (roomsLeft(keyid, room, checkin, checkout) < jml) return failed('Sorry, the rooms are no longer available for those dates');
  const now = Date.now();
  const seq = bookings.length + 1;
  const b = {
    kode_booking: 'BK' + formatWib(now).slice(2, 10).replace(/-/g, '') + pad(seq, 4),
    keyid, kode_jenis: room.kode_jenis, nama_jenis: room.nama_jenis, checkin, checkout, jml_room: jml,
    jml_person: order.jml_person, nama_pemesan: order.nama_pemesan, email_pemesan: order.email_pemesan,
    notelp_pemesan: order.notelp_pemesan, grandtotal: order.grandtotal, metode_bayar: method,
    voucher: order.voucher === 'true' ? order.kodevoucher : '', mode_transaksi: form.mode_transaksi,
    status_booking: 'menunggu pembayaran', tgl_booking: now, batas: now + 2 * HOUR,
    va_code: method === 'bniva' ? '8009' + pad(seq, 12) : '',
  };
  bookings.push(b);
  if (method === 'bniva') {
    return success(JSON.stringify({kode_booking: b.kode_booking, va_code: b.va_code, va_exp_date: formatWib(b.batas)}));
  }
  return success(JSON.stringify(Object.assign({kode_booking: b.kode_booking, batas_waktu: formatWib(b.batas)}, hotel.bank)));
}

function checkVoucher(keyid, hotel, form) {
  const code = (form.kodevoucher || '').trim().toUpperCase();
  const day = parseDay(form.tglcekin);
  const invalid = success(JSON.stringify({isvalid: 'false'}));
  const voucher = hotel.vouchers.find((v) => v.kode_voucher === code);
  if (voucher) {
    if (day === null || day < parseDay(voucher.mulai) || day > parseDay(voucher.sampai)) return invalid;
    return success(JSON.stringify({isvalid: 'true', jenis: 'voucher',
      data: JSON.stringify({kode_voucher: voucher.kode_voucher, jml_diskon: voucher.jml_diskon})}));
  }
  const referral = hotel.referrals.find((r) => r.kode_referral === code);
  if (referral) return success(JSON.stringify({isvalid: 'true', jenis: 'referral', data: JSON.stringify(referral)}));
  const member = members.find((m) => m.keyid === keyid && m.id_member === code);
  if (member) {
    return success(JSON.stringify({isvalid: 'true', jenis: 'member',
      data: JSON.stringify({kodemember: member.id_member, diskonmember: hotel.config.diskon_member})}));
  }
  return invalid;
}

function register(keyid, form) {
  let data;
  try {
    data = JSON.parse(cipher(true, keyid, form.data || ''));
  } catch (e) {
    return failed('The registration data could not be read');
  }
  if (!data.nama || !data.email || !data.pass) return failed('The registration data is incomplete');
  const email = data.email.trim().toLowerCase();
  if (members.some((m) => m.keyid === keyid && m.email_member === email)) return failed('E-mail already registered');
  const member = {
    id_member: 'MB' + pad(members.length + 1, 5), nama_member: data.nama, email_member: email,
    notelp_member: data.notelp, gender_member: data.gender, kota_member: data.kota,
  };
  members.push(Object.assign({keyid, tgl_lahir: data.tgl_lahir,
    pass: crypto.createHash('sha256').update(data.pass).digest('hex')}, member));
  return success(cipher(false, keyid, JSON.stringify(member)));
}

const escapeHtml = (s) => String(s).replace(/[&<>"]/g, (c) => ({'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;'}[c]));

function reviewPage(hotel) {
  if (hotel.reviews.length === 0) return '';
  const average = hotel.reviews.reduce((sum, r) => sum + r.rating, 0) / hotel.reviews.length;
  return `<html><body><h3>${escapeHtml(hotel.profile.nama_hotel)}</h3><p>${average.toFixed(1)} / 5 from ${hotel.reviews.length} review(s)</p>`
    + hotel.reviews.map((r) => `<div><b>${escapeHtml(r.nama)}</b> (${r.rating}/5, ${escapeHtml(r.tanggal)})<p>${escapeHtml(r.komentar)}</p></div>`).join('')
    + '</body></html>';
}

function api(name, keyid, form) {
  const hotel = hotels[keyid];
  if (!hotel) return failed('Unknown hotel');
  switch (name) {
    case 'gethotelconfig':
      return success(Object.entries(hotel.config).map(([nama, value]) => ({nama_pengaturan: nama, value_pengaturan: value})));
    case 'getdetailhotel':
      return success(JSON.stringify(hotel.profile));
    case 'getpromo':
      return success(hotel.promos);
    case 'getgallery':
      return success(hotel.gallery);
    case 'getlistroom':
      if (form.kategori !== 'rooms') return failed('Unknown category');
      return success(hotel.rooms.map((r) => ({kode_jenis: r.kode_jenis, nama_jenis: r.nama_jenis, gbr_utama: r.gbr_utama, deskripsi: r.deskripsi})));
    case 'cekroomrate': {
      const checkin = parseDay(form.tgldatang), checkout = parseDay(form.tglpergi);
      if (checkin === null || checkout === null) return failed('Invalid dates');
      const rooms = [];
      for (const r of hotel.rooms) {
        const stok = roomsLeft(keyid, r, checkin, Math.max(checkout, checkin + 1));
        // A room type is left out when its free rooms can't hold the party.
        if (stok < Math.max(1, Math.ceil((Number(form.person) || 0) / r.kapasitas))) continue;
        const price = nightPrice(r, checkin);
        rooms.push({kode_jenis: r.kode_jenis, nama_jenis: r.nama_jenis, deskripsi: r.deskripsi, gbr_utama: r.gbr_utama,
          kapasitas: String(r.kapasitas), hargabefore: String(price.before), disc: String(r.disc),
          hargaafter: String(price.after), stok: String(stok)});
      }
      return success(rooms);
    }
    case 'getlistharga': {
      const room = hotel.rooms.find((r) => r.kode_jenis === form.kode_jenis);
      const checkin = parseDay(form.tgldatang), checkout = parseDay(form.tglpergi);
      if (!room) return failed('Unknown room type');
      if (checkin === null || checkout === null || checkout <= checkin) return failed('Check-out must be after check-in');
      const list = [];
      for (let day = checkin; day < checkout; day++) list.push({tglcek: formatDay(day), after: String(nightPrice(room, day).after)});
      return success(list);
    }
    case 'cekvoucher':
      return checkVoucher(keyid, hotel, form);
    case 'getbnivacode':
      return recordBooking(keyid, hotel, form, 'bniva');
    case 'getbanktransfer':
      return recordBooking(keyid, hotel, form, 'banktransfer');
    case 'getbookingstatusfromlist': {
      let codes = [];
      try {
        codes = form.list ? JSON.parse(form.list) : [];
      } catch (e) {
        return failed('The booking list could not be read');
      }
      return success(JSON.stringify(codes.map((code) => bookings.find((b) => b.keyid === keyid && b.kode_booking === code))
        .filter(Boolean).map((b) => ({kode_booking: b.kode_booking, status_booking: refreshStatus(b), tgl_booking: formatWib(b.tgl_booking)}))));
    }
    case 'getdetailbooking': {
      const b = bookings.find((x) => x.keyid === keyid && x.kode_booking === form.kodebooking);
      if (!b) return failed('Booking not found');
      const pembayaran = b.metode_bayar === 'bniva'
        ? `BNI virtual account ${b.va_code} before ${formatWib(b.batas)} WIB`
        : `Transfer to ${hotel.bank.nama_bank} ${hotel.bank.no_rekening} (${hotel.bank.atas_nama}) before ${formatWib(b.batas)} WIB`;
      return success(JSON.stringify({kode_booking: b.kode_booking, status_booking: refreshStatus(b), tgl_booking: formatWib(b.tgl_booking),
        tgl_checkin: formatDay(b.checkin), tgl_checkout: formatDay(b.checkout), nama_pemesan: b.nama_pemesan,
        email_pemesan: b.email_pemesan, notelp_pemesan: b.notelp_pemesan, nama_jenis: b.nama_jenis,
        jml_room: String(b.jml_room), grandtotal: String(b.grandtotal), pembayaran}));
    }
    case 'mbreg':
      return register(keyid, form);
    default:
      return null;
  }
}

// A solid 32x32 PNG whose colour follows the path, so different pictures look different.
function placeholderPng(name) {
  const rgb = crypto.createHash('md5').update(name).digest().subarray(0, 3);
  const row = Buffer.concat([Buffer.from([0]), ...Array(32).fill(rgb)]);
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const crc = Buffer.alloc(4); crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])) >>> 0);
    return Buffer.concat([len, Buffer.from(type), data, crc]);
  };
  const header = Buffer.alloc(13);
  header.writeUInt32BE(32, 0); header.writeUInt32BE(32, 4); header[8] = 8; header[9] = 2;
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(32).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

function handle(req, body, res) {
  const url = new URL(req.url, 'https://' + (req.headers.host || 'localhost'));
  const form = Object.fromEntries(new URLSearchParams(body));
  const send = (code, type, data) => { res.writeHead(code, {'Content-Type': type}); res.end(data); };
  const json = (code, obj) => send(code, 'application/json', JSON.stringify(obj));
  let m;
  if (url.pathname.startsWith('/lib/')) return send(200, 'image/png', placeholderPng(url.pathname));
  if (url.pathname === '/member/login') {
    return send(200, 'text/html', '<html><body>Member sign-in is a sign-in service: not available in this stand-in.</body></html>');
  }
  if (url.pathname.startsWith('/bookingengine/paymentprocess')) {
    return send(200, 'text/html', '<html><body>Card payment gateway stand-in: nothing was charged, the booking stays unpaid.</body></html>');
  }
  if ((m = /^\/app\/api\/webviewreview\/([^/]*)$/.exec(url.pathname))) {
    const hotel = hotels[decodeURIComponent(m[1])];
    return json(200, hotel ? success(reviewPage(hotel)) : failed('Unknown hotel'));
  }
  if ((m = /^\/app\/api\/(\w+)$/.exec(url.pathname))) {
    const answer = api(m[1], form.keyid || '', form);
    if (answer) return json(200, answer);
  }
  json(404, failed('Unknown endpoint'));
}

const run = process.env.STUB_RUN || path.join(__dirname, 'run');
const server = https.createServer({
  pfx: fs.readFileSync(path.join(run, 'keystore.p12')),
  passphrase: process.env.STUB_PASSWORD || 'changeit',
}, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    try {
      handle(req, Buffer.concat(chunks).toString('utf8'), res);
    } catch (e) {
      console.error(e);
      res.writeHead(500, {'Content-Type': 'application/json'});
      res.end(JSON.stringify(failed('Internal error')));
    }
  });
});
server.listen(parseInt(process.env.STUB_PORT || '443', 10), '127.0.0.1', () => console.log('booking service stand-in listening'));
